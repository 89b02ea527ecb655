/*
 * Wraps the view model's clearInvoiceError call as a no-argument callback.
 */
package app.transactions

internal class ClearInvoiceErrorReference(
    private val viewModel: ChapterBookmarkViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearInvoiceError()
    }
}

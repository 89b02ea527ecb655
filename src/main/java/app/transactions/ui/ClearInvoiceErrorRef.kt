/*
 * Zero-argument callback that clears the bound view model's invoice error whenever invoked.
 */
package app.transactions.ui

internal class ClearInvoiceErrorRef(
    private val receiver: TransactionListViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.clearInvoiceError()
    }
}

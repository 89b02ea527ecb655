/*
 * Wraps the view model's clearError call as a reusable no-argument callback.
 */
package app.transactions

internal class ClearErrorReference(
    private val viewModel: ChapterBookmarkViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}

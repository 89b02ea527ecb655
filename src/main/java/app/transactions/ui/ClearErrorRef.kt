/*
 * Zero-argument callback that clears the bound view model's error whenever invoked.
 */
package app.transactions.ui

internal class ClearErrorRef(
    private val receiver: TransactionListViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.clearError()
    }
}

package app.transactions.ui

import com.selvario.models.StudentTransaction

// Specialized click action: captures only the needed viewmodel and transaction.
internal class TransactionClickAction(
    private val viewModel: TransactionListViewModel,
    private val transaction: StudentTransaction
) : () -> Unit {
    /**
     * Only the transaction id goes to the view model, not the whole transaction.
     */
    override fun invoke() {
        viewModel.onTransactionClick(transaction.id)
    }
}

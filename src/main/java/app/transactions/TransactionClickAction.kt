/*
 * Binds one transaction's id to the view model's click handler as a no-argument callback.
 */
package app.transactions

import com.selvario.models.StudentTransaction

internal class TransactionClickAction(
    private val viewModel: ChapterBookmarkViewModel,
    private val transaction: StudentTransaction,
) : () -> Unit {
    override fun invoke() {
        viewModel.onTransactionClick(transaction.id)
    }
}

/*
 * Renders one lazy-list row for the transaction at an index, passing a selected flag and a
 * remembered click callback.
 */
package app.transactions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.selvario.models.StudentTransaction

internal class TransactionItemRenderer(
    private val transactions: List<StudentTransaction>,
    private val viewModel: ChapterBookmarkViewModel,
    private val state: State<*>,
) {
    @Composable
    fun renderItem(item: LazyItemScope, index: Int) {
        val transaction = transactions[index]
        // A row counts as selected when its id equals the state's selected id.
        val isSelected = resolveState(state).selectedTransactionId == transaction.id
        // Keyed on view model and transaction, so the same callback instance is kept across
        // recompositions until either key changes.
        val onClick = remember(viewModel, transaction) {
            TransactionClickAction(viewModel, transaction)
        }
        transactionCard(transaction, isSelected, onClick)
    }
}

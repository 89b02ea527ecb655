/*
 * Renders one row of a lazy transaction list: renderItem looks up the transaction by index, marks
 * it selected when its id equals the state's selectedId, and gives transactionCard a remembered
 * click action.
 */
package app.transactions.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.selvario.models.StudentTransaction

// Specialized itemContent: bound to the concrete items list, viewmodel and state.
class TransactionItemContent(
    private val items: List<StudentTransaction>,
    private val viewModel: TransactionListViewModel,
    private val state: State<TransactionListState>
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        val transaction = items[index]
        val state = this@TransactionItemContent.state
        // Reading state.value during composition subscribes this row to selection changes, so it
        // recomposes when selectedId moves.
        val selected = state.value.selectedId == transaction.id
        transactionCard(
            transaction = transaction,
            selected = selected,
            action = remember(viewModel, transaction) { TransactionClickAction(viewModel, transaction) }
        )
    }
}

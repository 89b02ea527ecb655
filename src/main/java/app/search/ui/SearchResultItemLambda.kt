/*
 * Casts the lazy-list element at an index to SearchResultItem and shows it with QuickResultRow;
 * unlike SearchResultIndexedItemLambda, no position is passed.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.models.SearchResultItem

internal class SearchResultItemLambda(
    private val items: List<Any?>,
    private val onItemClick: (SearchResultItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // An element that is not a SearchResultItem makes this cast throw ClassCastException.
        val item = items[index] as SearchResultItem
        val function = remember(onItemClick, item) { ItemClickActionC(onItemClick, item) }
        QuickResultRow(item, function)
    }

    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int): Unit = renderItem(p1, p2)
}

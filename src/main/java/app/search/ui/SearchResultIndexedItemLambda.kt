/*
 * Renders the lazy-list element at an index as a SearchResultItem through ResultRow, passing the
 * position fixed at construction.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.models.SearchResultItem

internal class SearchResultIndexedItemLambda(
    private val items: List<Any?>,
    private val position: Int,
    private val onItemClick: (SearchResultItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    fun renderIndexedItem(scope: LazyItemScope, index: Int) {
        val item = items[index] as SearchResultItem
        // Keyed on both the callback and the item, the click action is rebuilt only when one of
        // them changes.
        val function = remember(onItemClick, item) { ItemClickActionAlt(onItemClick, item) }
        ResultRow(item, position, function)
    }

    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int): Unit = renderIndexedItem(p1, p2)
}

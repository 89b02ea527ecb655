/*
 * Draws one lazy list row by casting the item at index to SearchResultItem and passing count to
 * ResultRow as zoneOffset.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.models.SearchResultItem

internal class SearchResultRowContent(
    private val items: List<Any?>,
    private val count: Int,
    private val onClick: (SearchResultItem) -> Unit,
) {
    @Composable
    fun LazyItemScope.composeItem(index: Int) {
        // Throws if the element is not a SearchResultItem or the index is out of range.
        val item = items[index] as SearchResultItem
        ResultRow(
            item = item,
            zoneOffset = count,
            onClick = { onClick(item) },
        )
    }
}

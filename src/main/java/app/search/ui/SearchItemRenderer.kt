/*
 * Renders the string at a lazy-list index as a filter chip, marked selected when that string is
 * among the state's course-id filters.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SearchItemRenderer(
    private val items: List<String>,
    private val state: SearchUiState,
    private val onSelect: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, since List.get throws otherwise.
        val item = items[index]
        // remember keyed on callback and item keeps one click handler until either changes.
        filterChip(label = iconForType(item), selected = item in state.filters.courseIds, onClick = remember(onSelect, item) { SearchItemClick(onSelect, item) })
    }
}

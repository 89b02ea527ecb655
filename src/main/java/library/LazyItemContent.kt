/*
 * Draws the filter chip for one index and marks it selected when it equals selectedFilter. The
 * click lambda is remembered per callback and filter, so recomposition reuses it, and a tap
 * reports that filter.
 */
package library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class LazyItemContent(
    private val items: List<LibraryFilter>,
    private val selectedFilter: LibraryFilter,
    private val onFilterSelected: (LibraryFilter) -> Unit,
) {
    @Composable
    fun content(itemScope: LazyItemScope, i: Int) {
        val filter = items[i]
        showFilterChip(
            label = filter.label,
            selected = selectedFilter == filter,
            onClick = remember(onFilterSelected, filter) { { onFilterSelected(filter) } },
        )
    }
}

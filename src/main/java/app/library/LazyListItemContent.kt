/*
 * Draws the filter chip for one category index. The chip is shown selected when the category
 * equals the current selection, and a tap reports that category through onSelect.
 */
package app.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LazyListItemContent(
    private val items: List<LibraryCategory>,
    private val selected: LibraryCategory,
    private val onSelect: (LibraryCategory) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val item = items[index]

        showFilterChip(
            label = item.label,
            selected = selected == item,
            onClick = ({ onSelect(item) })
        )
    }
}

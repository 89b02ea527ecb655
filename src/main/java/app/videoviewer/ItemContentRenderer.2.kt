/*
 * Renders one lazy-list row: it looks up the item at index and builds a click handler that reports
 * the item's kind to onAction. It then draws the row with ActionItem.
 */
package app.videoviewer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ItemContentRenderer(
    private val items: List<ChapterItemData>,
    private val onAction: (pillKind) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on onAction and item, so the same lambda is reused across recompositions until one
        // of them changes.
        val onClick = remember(onAction, item) {
            { onAction(item.kind) }
        }
        ActionItem(item, onClick)
    }
}

/*
 * Renders the list entry at a given index as a ChapterItemRow with a click handler that reports
 * that entry's action type to onAction.
 */
package app.videoviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import p.c

class ItemContentRenderer(private val items: kotlin.collections.List<ItemKeyProvider>, private val onAction: (VideoActionType) -> kotlin.Unit) {
    @Composable
    fun c.renderItem(index: Int) {
        // The index must lie within items, otherwise IndexOutOfBoundsException is thrown.
        val item = items[index]
        // Click handler is kept across recompositions while callback and item stay the same
        val onClick = remember(onAction, item) { ActionInvokerFunction(onAction, item) }
        ChapterItemRow(item, onClick)
    }
}

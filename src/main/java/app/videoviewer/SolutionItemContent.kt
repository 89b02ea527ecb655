/*
 * Renders one lazy list entry by index, handing the item and a click callback to
 * renderVideoViewer.
 */
package app.videoviewer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class SolutionItemContent(
    private val items: List<ChapterItem2>,
    private val onItemClick: (ChapterItem2) -> Unit
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on the callback and the item, so the lambda is rebuilt only when either changes;
        // index must lie within items.
        val onClick = remember(onItemClick, item) { { onItemClick(item) } }
        renderVideoViewer(item, onClick)
    }
}

/*
 * Renders one entry of a lazy list by index, giving renderTitled a click callback that reports
 * that entry's action to onAction.
 */
package app.videoviewer

class ItemsContentRenderer(
    private val items: List<VideoActionItem>,
    private val onAction: (VideoActionType) -> Unit
) {
    @androidx.compose.runtime.Composable
    fun renderItem(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on onAction and item, so the click lambda is rebuilt only when either changes;
        // index must lie within items.
        val onClick = androidx.compose.runtime.remember(onAction, item) {
            { onAction(item.action) }
        }
        renderTitled(item, onClick)
    }
}

/*
 * Renders one entry of a lazy bookmark list: it looks up the item by index, builds an animated
 * placement modifier, wraps the callbacks in per-item actions and passes all of it to
 * ShowBookmarkSheet.
 */
package app.videoviewer.components

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.videoviewer.BookmarkItemState

/**
 * Item content for the bookmark list; the item callbacks are remembered per item.
 */
class LazyBookmarkItem(
    val items: List<BookmarkItemState>,
    val isVisible: Boolean,
    val onItemClick: (BookmarkItemState) -> Unit,
    val onTextSubmit: (String) -> Unit,
    val onDurationChange: (Long) -> Unit
) {
    @Composable
    fun LazyItemScope.itemContent(index: Int) {
        // An index outside items throws.
        val item = items[index]
        // A damping ratio of 1 means moved items settle without bouncing.
        val modifier = Modifier.animateItem(
            fadeInSpec = tween(200),
            placementSpec = spring(
                dampingRatio = 1f,
                stiffness = 1500f
            )
        )

        // Keys on both item and callback, so a change to either builds a new action.
        val onClick = remember(onItemClick, item) { ItemCallbackAction(onItemClick, item) }
        val onRename = remember(item, onTextSubmit) { StringCallbackAction(item, onTextSubmit) }
        val onDuration = remember(onDurationChange, item) { DurationCallbackAction(onDurationChange, item) }

        ShowBookmarkSheet(item, isVisible, onClick, onRename, onDuration, modifier)
    }
}

/*
 * Renders one lazy-list row by pairing the indexed item with a remembered action built from the
 * shared callback, then calling showPlayer.
 */
package app.videoviewer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class LazyItemContent(
    val items: List<ItemKeyProvider>,
    val onAction: (ItemKeyProvider) -> Unit
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        // Throws when index is outside items.
        val item = items[index]
        // Rebuilt only when the callback or the item changes
        val action = remember(onAction, item) { ShowAnswerAction(onAction = onAction, item = item) }
        showPlayer(item, action)
    }
}

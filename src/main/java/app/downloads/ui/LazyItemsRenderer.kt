/*
 * Renders one row of a lazy downloads list by index, picking the row composable from the item's
 * subtype. Each row gets an animated placement modifier, and completed items also get click and
 * delete handlers bound to that item.
 */
package app.downloads.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset

// Row content for the downloads list; picks the row composable by item type.
class LazyItemsRenderer(
    private val items: List<DownloadListItem>,
    private val animationSpec: FiniteAnimationSpec<IntOffset>,
    private val onItemClick: (DownloadListItem.CompletedItem) -> Unit,
    private val onDelete: (DownloadListItem.CompletedItem) -> Unit,
) {

    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        val itemModifier = with(scope) {
            // Both fade specs are null, so rows animate only position changes, using
            // animationSpec, and do not fade in or out.
            Modifier.animateItem(
                fadeInSpec = null,
                placementSpec = animationSpec,
                fadeOutSpec = null,
            )
        }
        when (item) {
            is DownloadListItem.Course -> CourseSectionHeaderBridge(item, itemModifier)
            is DownloadListItem.Chapter -> ChapterSectionHeaderBridge(item, itemModifier)
            is DownloadListItem.CompletedItem -> {
                // Keying remember on the callback and the item keeps the same wrapper instances
                // across recompositions until either of them changes.
                val onClick = remember(onItemClick, item) { ItemClickAction(onItemClick, item) }
                val onDeleteClick = remember(onDelete, item) { ItemDeleteAction(onDelete, item) }
                CompletedItemRow(
                    item = item,
                    onClick = onClick,
                    onDelete = onDeleteClick,
                    modifier = itemModifier,
                )
            }
            is DownloadListItem.Downloading -> DownloadingItemRowBridge(item, itemModifier)
        }
    }
}

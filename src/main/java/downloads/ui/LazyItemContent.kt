/*
 * Renders one row of the downloads lazy list. It looks up the item by index, builds a
 * placement-only animation modifier, and then picks a header, a progress row or a completed row by
 * the item's subtype. Completed rows get click and delete callbacks bound to their item.
 */
package downloads.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset

/**
 * Renders each entry of the downloads list by its type, animating
 * item placement with [animationSpec].
 */
class LazyItemContent(
    private val items: List<Any?>,
    private val animationSpec: FiniteAnimationSpec<IntOffset>,
    private val onItemClick: (DownloadListItem.CompletedItem) -> Unit,
    private val onRequestDelete: (DownloadListItem.CompletedItem) -> Unit,
) {
    @Composable
    fun LazyItemScope.ItemContent(index: Int) {
        // Every entry must be a DownloadListItem, and any other value throws a ClassCastException
        // here.
        val item = items[index] as DownloadListItem
        // Both fade specs are null, so only position changes animate, and items that appear or
        // disappear are not faded.
        val itemModifier = Modifier.animateItem(
            fadeInSpec = null,
            placementSpec = animationSpec,
            fadeOutSpec = null,
        )
        when (item) {
            is DownloadListItem.CourseItem -> {
                CourseSectionHeader(item, itemModifier)
            }

            is DownloadListItem.ChapterItem2 -> {
                ChapterSectionHeader(item, itemModifier)
            }

            is DownloadListItem.DownloadingItem -> {
                DownloadingItemRow(item, itemModifier)
            }

            is DownloadListItem.CompletedItem -> {
                // The callbacks are remembered per handler and item, so the row keeps the same
                // lambdas across recompositions and gets new ones only when either key changes.
                val onClick = remember(onItemClick, item) { ItemClickCallback(onItemClick, item) }
                val onDelete = remember(onRequestDelete, item) { ItemDeleteCallback(onRequestDelete, item) }
                CompletedItemRow(
                    item = item,
                    onClick = onClick,
                    onRequestDelete = onDelete,
                    modifier = itemModifier,
                )
            }

        }
    }
}

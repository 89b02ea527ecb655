/*
 * Renders one row of a lazy chapter list: looks up the item, decides whether it is selected, and
 * hands it to renderChapterItem with a click callback and an item-animation modifier.
 */
package app.comments

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.selvario.models.VideoChapterItem

class ChapterItemContent(
    val items: List<VideoChapterItem>,
    val chapters: List<VideoChapterItem>,
    val selectedIndex: Int,
    val onChapterClick: (VideoChapterItem) -> Unit
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        val item = items[index]
        // Selection compares the item's position in chapters, not in items; an item absent from
        // chapters gets -1, so it counts as selected only when selectedIndex is -1.
        val isSelected = chapters.indexOf(item) == selectedIndex
        // Keyed on the callback and item, so recompositions reuse one lambda until either changes.
        val onClick: () -> Unit = remember(onChapterClick, item) {
            { onChapterClick(item) }
        }
        renderChapterItem(
            item,
            isSelected,
            onClick,
            Modifier.animateItem(
                fadeInSpec = tween(200),
                placementSpec = spring(dampingRatio = 1f, stiffness = 1500f)
            )
        )
    }

}

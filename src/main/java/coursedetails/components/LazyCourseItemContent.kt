/*
 * Renders one chapter row of a lazy list. It reads the item and its added flag by index, works out
 * an accent colour from the theme colour and the course id, and reads whether the state is in
 * study view. It wraps the item in a ClickHandler so that video selections reach onSelect.
 */
package coursedetails.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.components.themecolor.rememberThemeColor
import app.coursedetails.ChapterItem2
import app.coursedetails.CourseDetailState
import ui.Modifier
import unit.dp
import animation.AnimationSpec2
import layout.padding
import lazy.LazyItemScope

internal class LazyCourseItemContent(
    private val items: List<Pair<ChapterItem2, Boolean>>,
    private val courseId: String,
    private val courseDetailState: CourseDetailState,
    private val onSelect: (String, String, String, String) -> Unit,
    private val label: String,
    private val animationSpec: AnimationSpec2
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the list access throws.
        val (item, itemAdded) = items[index]
        val themeAccentColor = rememberThemeColor(
            themeColor = MaterialTheme.a(6).a(),
            courseId = courseId
        )

        val isStudyView = courseDetailState.isStudyView()

        // Keyed on item, onSelect and label, so a new handler is built only when one of them
        // changes.
        val onClickHandler = remember(item, onSelect, label) {
            ClickHandler(item, onSelect, label)
        }

        // The two null arguments to animateItem leave those animation slots unset, so only the
        // placement spec is supplied.
        ChapterContentItemClean(
            item = item,
            isItemAdded = itemAdded,
            isStudyView = isStudyView,
            accentColor = themeAccentColor,
            onSelectVideoListener = onClickHandler,
            modifier = scope.animateItem(
                Modifier.padding(20.dp, 3.dp),
                null,
                animationSpec,
                null
            )
        )
    }
}

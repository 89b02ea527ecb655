/*
 * Renders one course of a lazy grid as a CourseCard, looking the course up by index and passing
 * its three chip lists through unchanged. A remembered CourseClickAction carries the click, so the
 * handler is rebuilt only when the course or the callback changes. The card fills the cell width
 * and uses the grid's item animation when it appears, moves or disappears.
 */
package app.elberel

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import app.dashboard.component.CourseCard
import com.selvario.models.CourseData

class CourseGridItemContent(
    private val courses: List<CourseData>,
    private val onCourseClick: (String, String) -> Unit
) {

    @Composable
    fun invoke(gridItemScope: LazyGridItemScope, index: Int) {
        // index must lie within courses; an out-of-range index throws.
        val course = courses[index]
        val tags = course.topLeftChips
        val badges = course.thumbnailBottomChips
        val instructors = course.descriptionBottomChips
        // Keyed on both course and callback, so a slot that now shows another course never keeps
        // the old course's handler.
        val clickHandler = remember(course, onCourseClick) {
            CourseClickAction(course, onCourseClick)
        }
        CourseCard(
            course = course,
            topLeftChips = tags,
            thumbnailBottomChips = badges,
            descriptionBottomChips = instructors,
            onClick = clickHandler,
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    with(gridItemScope) {
                        // animateItem is only reachable inside LazyGridItemScope, hence
                        // with(gridItemScope). Fades take 200 ms, and placement uses a stiff
                        // spring with no bounce, so reordering settles fast without overshoot.
                        Modifier.animateItem(
                            fadeInSpec = tween(200),
                            placementSpec = spring(
                                dampingRatio = Spring.DampingRatioNoBouncy,
                                stiffness = 1500f
                            ),
                            fadeOutSpec = tween(200)
                        )
                    }
                )
        )
    }
}

/*
 * Draws one course of a lazy grid as a CourseCard, chosen by index. The card gets the course's
 * tags, features and highlights, plus a click handler that reports the course id and title through
 * onSelect.
 */
package app.category.courses

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.course.CourseCard
import com.selvario.models.CourseData
import f.G

class CourseGridItemContent(
    val courses: List<CourseData>,
    val onSelect: (String, String) -> Unit,
) {
    @Composable
    fun LazyGridItemScope.itemContent(i: Int) {
        // The index must lie within courses, or the list lookup throws.
        val course = courses[i]
        val tags = course.tags
        val features = course.features
        val highlights = course.highlights
        // The click handler is remembered with course and onSelect as keys. The card keeps the
        // same callback object across recompositions, and it is rebuilt only when either key
        // changes.
        val onClick = remember(course, onSelect) { CourseSelectAction(course, onSelect) }
        // animateItem fades the card in and out over 200 ms. When the grid reorders, it moves the
        // card with a spring whose damping ratio is 1, so the card settles without overshooting.
        CourseCard(
            course = course,
            tags = tags,
            features = features,
            highlights = highlights,
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().animateItem(
                fadeInSpec = tween(durationMillis = 200, easing = G.a()),
                placementSpec = spring(dampingRatio = 1f, stiffness = 1500f),
                fadeOutSpec = tween(durationMillis = 200, easing = G.a()),
            ),
        )
    }
}

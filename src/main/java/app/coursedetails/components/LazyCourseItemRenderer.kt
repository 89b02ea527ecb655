/*
 * Renders one chapter row of a lazy list. renderItem reads the element at an index as a chapter
 * item paired with its expanded flag, then draws ChapterContentItemClean with the enrollment flag
 * and a color resolved from contentId. Row moves are animated with the given spec. Clicks report
 * chapterKey plus the chapter content's id, title and type through onChapterClick.
 */
package app.coursedetails.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.ui.color.resolveColor
import app.ui.coursedetails.ChapterProgressItem
import app.ui.coursedetails.CourseEnrollmentState
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.foundation.layout.padding

internal class LazyCourseItemRenderer(
    private val items: List<Any>,
    private val contentId: String,
    private val enrollmentState: CourseEnrollmentState,
    private val onChapterClick: (String, String, String?, String) -> Unit,
    private val chapterKey: String,
    private val animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        // Elements are typed as Any, so each one must be a Pair of ChapterProgressItem and
        // Boolean; the Boolean is passed as isExpanded.
        val (chapterItem, state) = items[index] as Pair<ChapterProgressItem, Boolean>
        // When the content id is null the click does nothing. The lambda's contentId shadows the
        // class field of the same name.
        val itemOnClick: () -> Unit = {
            chapterItem.content().id()?.let { contentId ->
                onChapterClick(
                    chapterKey,
                    contentId,
                    chapterItem.content().title(),
                    chapterItem.content().type(),
                )
            }
        }
        // remember keeps the same click lambda across recompositions until chapterItem,
        // onChapterClick or chapterKey changes. Passing null fade specs to animateItem turns off
        // fade in and fade out, so only placement is animated.
        ChapterContentItemClean(
            item = chapterItem,
            isExpanded = state,
            isEnrolled = enrollmentState.isEnrolled(),
            color = resolveColor(MaterialTheme.colorScheme.a(), contentId),
            onClick = remember(chapterItem, onChapterClick, chapterKey) { itemOnClick },
            modifier = Modifier
                .padding(
                    horizontal = 20.dp,
                    vertical = 3.dp,
                )
                .animateItem(
                    fadeInSpec = null,
                    placementSpec = animationSpec,
                    fadeOutSpec = null,
                ),
        )
    }
}

/*
 * Renders one row of a lazy chapter list from a flat list of course-title and chapter pairs,
 * marking the row selected when its id is in the shared set.
 */
package app.learn.ui

import androidx.compose.foundation.lazy.LazyItemScope
import com.selvario.learn.LearnChapter

/** The single body shared by a flat `lazyitem` block. */
data class LearnChapterItemContent(
    private val items: List<Pair<String, LearnChapter>>,
    private val courseList: List<*>,
    private val selected: androidx.compose.runtime.MutableState<Set<String>>,
) {
    @androidx.compose.runtime.Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val (courseTitle, chapter) = items[index]
        // The course title is shown only when more than one course is listed.
        val label = if (courseList.size > 1) courseTitle else null
        val isSel = chapter.id in selected.value
        // Keyed on chapter, so a row keeps the same toggle object across recompositions.
        val onTap = androidx.compose.runtime.remember(chapter) {
            ChapterToggleAction(chapter, selected)
        }
        chapterRow(chapter, courseTitle = label, selected = isSel, onClick = onTap)
    }
}

/*
 * Holds one chapter and the shared selection state, and flips that chapter's id in the selection
 * set each time it is invoked.
 */
package app.learn.ui

import androidx.compose.runtime.MutableState
import com.selvario.learn.LearnChapter

/** Adds/removes this chapter's id from the selected set on tap. */
internal data class ChapterToggleAction(
    private val chapter: LearnChapter,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Assigns a new set instead of mutating the old one, so the state sees the change.
        selected.value = if (chapter.id in selected.value) selected.value - chapter.id else selected.value + chapter.id
    }
}

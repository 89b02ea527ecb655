/*
 * Forwards a note click's id and course title to the view model.
 */
package app.dashboard

class NoteClickReference(
    private val viewModel: ChapterBookmarkViewModel
) {
    fun forwardNoteClick(id: String, courseTitle: String) {
        viewModel.onNoteClick(id, courseTitle)
    }
}

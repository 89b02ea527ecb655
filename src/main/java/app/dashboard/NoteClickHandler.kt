/*
 * Sends a note id and then its title to ChapterBookmarkViewModel.onNoteClick; the two Strings must
 * not be swapped.
 */
package app.dashboard

internal class NoteClickHandler(
    private val viewModel: ChapterBookmarkViewModel
) : ((String, String) -> Unit) {

    fun noteClicked(noteId: String, title: String) {
        viewModel.onNoteClick(noteId, title)
    }

    override fun invoke(noteId: String, title: String) = noteClicked(noteId, title)
}

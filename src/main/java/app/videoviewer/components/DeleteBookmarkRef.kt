/*
 * Function object that takes a bookmark id string and passes it unchanged to the view model's
 * deleteBookmark on every call.
 */
package app.videoviewer.components

import app.videoviewer.ChapterBookmarkViewModel

internal class DeleteBookmarkRef(
    private val viewModel: ChapterBookmarkViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) {
        handleDeleteBookmark(p1)
    }

    private fun handleDeleteBookmark(id: String) {
        viewModel.deleteBookmark(id)
    }
}

/*
 * Function object that takes a bookmark item and passes it to the view model's openEditDialog,
 * usable wherever a (BookmarkItemState) -> Unit is expected.
 */
package app.videoviewer.components

import app.videoviewer.BookmarkItemState
import app.videoviewer.ChapterBookmarkViewModel

internal class OpenEditDialogRef(
    private val viewModel: ChapterBookmarkViewModel
) : (BookmarkItemState) -> Unit {
    override fun invoke(p1: BookmarkItemState) = handleOpenEditDialog(p1)

    private fun handleOpenEditDialog(item: BookmarkItemState) {
        viewModel.openEditDialog(item)
    }
}

/*
 * Passes the chosen bookmark item straight to the held view model's openEditDialog, so callers
 * need only a function value.
 */
package app.comments

import com.selvario.home.ui.videoviewer.BookmarkItemState
import app.videoviewer.ChapterBookmarkViewModel

/** Lambda reference wrapping viewModel::openEditDialog. */
private class EditDialogReference(
    private val viewModel: ChapterBookmarkViewModel
) : (BookmarkItemState) -> Unit {
    override fun invoke(p1: BookmarkItemState) {
        viewModel.openEditDialog(p1)
    }
}

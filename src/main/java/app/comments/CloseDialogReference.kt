/*
 * Invoking this runs closeEditDialog on the captured view model; it takes and returns nothing.
 */
package app.comments

import app.videoviewer.ChapterBookmarkViewModel

/** Lambda reference wrapping viewModel::closeEditDialog. */
private class CloseDialogReference(
    private val viewModel: ChapterBookmarkViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeEditDialog()
    }
}

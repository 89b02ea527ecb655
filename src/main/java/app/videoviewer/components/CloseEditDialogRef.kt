/*
 * Zero-argument function object that forwards each call to the view model's closeEditDialog,
 * usable wherever a () -> Unit is expected.
 */
package app.videoviewer.components

import app.videoviewer.ChapterBookmarkViewModel

internal class CloseEditDialogRef(
    private val viewModel: ChapterBookmarkViewModel
) : () -> Unit {
    override fun invoke() = handleCloseEditDialog()

    private fun handleCloseEditDialog() {
        viewModel.closeEditDialog()
    }
}

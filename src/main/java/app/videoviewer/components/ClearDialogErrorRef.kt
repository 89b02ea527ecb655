/*
 * Zero-argument function object that forwards each call to the view model's clearDialogError,
 * usable wherever a () -> Unit is expected.
 */
package app.videoviewer.components

import app.videoviewer.ChapterBookmarkViewModel

internal class ClearDialogErrorRef(
    private val viewModel: ChapterBookmarkViewModel
) : () -> Unit {
    override fun invoke() = handleClearDialogError()

    private fun handleClearDialogError() {
        viewModel.clearDialogError()
    }
}

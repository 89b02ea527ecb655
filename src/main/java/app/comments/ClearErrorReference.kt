/*
 * Each invocation calls clearDialogError on the captured view model, taking no arguments.
 */
package app.comments

import app.videoviewer.ChapterBookmarkViewModel

/** Lambda reference wrapping viewModel::clearDialogError. */
private class ClearErrorReference(
    private val viewModel: ChapterBookmarkViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearDialogError()
    }
}

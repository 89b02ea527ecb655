/*
 * Forwards a request to clear the dialog error to ChapterBookmarkViewModel.
 */
package app.videoviewer

class ClearDialogErrorFunction(
    private val viewModel: ChapterBookmarkViewModel,
) {
    fun clearDialogError3() {
        viewModel.clearDialogError()
    }
}

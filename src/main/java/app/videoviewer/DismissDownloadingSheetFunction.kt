/*
 * Forwards a request to dismiss the downloading sheet to VideoViewerViewModel.
 */
package app.videoviewer

class DismissDownloadingSheetFunction(
    private val viewModel: VideoViewerViewModel,
) {
    fun dismissDownloadingSheet3() {
        viewModel.dismissDownloadingSheet()
    }
}

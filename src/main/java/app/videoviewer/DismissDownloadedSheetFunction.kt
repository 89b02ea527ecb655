/*
 * Forwards a request to dismiss the downloaded sheet to VideoViewerViewModel.
 */
package app.videoviewer

class DismissDownloadedSheetFunction(
    private val viewModel: VideoViewerViewModel,
) {
    fun dismissDownloadedSheet3() {
        viewModel.dismissDownloadedSheet()
    }
}

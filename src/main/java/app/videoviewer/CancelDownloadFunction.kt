/*
 * Forwards a request to cancel the running download to VideoViewerViewModel.
 */
package app.videoviewer

class CancelDownloadFunction(
    private val viewModel: VideoViewerViewModel,
) {
    fun cancelDownload3() {
        viewModel.cancelDownload()
    }
}

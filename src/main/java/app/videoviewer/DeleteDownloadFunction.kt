/*
 * Forwards a request to delete the current download to VideoViewerViewModel.
 */
package app.videoviewer

class DeleteDownloadFunction(
    private val viewModel: VideoViewerViewModel,
) {
    fun deleteDownload3() {
        viewModel.deleteDownload()
    }
}

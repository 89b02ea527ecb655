/*
 * Forwards a retry of the chapter video load to VideoViewerViewModel, with no arguments.
 */
package app.videoviewer

class RetryChapterVideosFunction(
    private val viewModel: VideoViewerViewModel,
) {
    fun retryChapterVideos2() {
        viewModel.retryChapterVideos()
    }
}

/*
 * A no-argument function value that calls OfflineVideoViewModel.retryChapterVideos each time it
 * runs.
 */
package app.videoviewer

internal class RetryChapterVideosRef(private val viewModel: OfflineVideoViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.retryChapterVideos()
    }
}

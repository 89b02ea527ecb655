/*
 * Exposes ChapterVideosViewModel.retryChapterVideos as a no-argument function value. Each invoke
 * triggers one call on the receiver.
 */
package app.videoviewer

class RetryChapterVideosAdapter(private val receiver: app.videoviewer.ChapterVideosViewModel) : () -> Unit {
    private fun forwardRetryChapterVideos() {
        receiver.retryChapterVideos()
    }
    override fun invoke() { forwardRetryChapterVideos() }
}

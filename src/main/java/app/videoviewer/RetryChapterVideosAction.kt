/*
 * No-argument function that calls OfflineVideoViewModel.retryChapterVideos on each invoke.
 */
package app.videoviewer

class RetryChapterVideosAction(private val receiver: OfflineVideoViewModel) : () -> kotlin.Unit {
    override fun invoke() = receiver.retryChapterVideos()
}

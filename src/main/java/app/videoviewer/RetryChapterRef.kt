/*
 * Adapts an OfflineVideoViewModel into a no-argument function that calls its retryChapterVideos.
 */
package app.videoviewer

internal class RetryChapterRef(private val receiver: OfflineVideoViewModel) : () -> Unit {
    override fun invoke() = receiver.retryChapterVideos()
}

/*
 * A no-argument callback that calls retryChapterVideos on the held view model.
 */
package app.videoviewer

private class RetryChapterVideosRef(private val target: ChapterVideosViewModel) : () -> Unit {
    override fun invoke() { target.retryChapterVideos() }
}

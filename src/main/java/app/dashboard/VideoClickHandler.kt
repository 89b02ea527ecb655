/*
 * Forwards a clicked video id unchanged to ChapterBookmarkViewModel.onVideoClick.
 */
package app.dashboard

internal class VideoClickHandler(
    private val viewModel: ChapterBookmarkViewModel
) : ((String) -> Unit) {

    fun videoClicked(videoId: String) {
        viewModel.onVideoClick(videoId)
    }

    override fun invoke(videoId: String) = videoClicked(videoId)
}

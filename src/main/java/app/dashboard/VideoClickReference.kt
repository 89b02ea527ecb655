/*
 * Relays a clicked video id straight to the view model's onVideoClick.
 */
package app.dashboard

class VideoClickReference(
    private val viewModel: ChapterBookmarkViewModel
) {
    fun forwardVideoClick(id: String) {
        viewModel.onVideoClick(id)
    }
}

/*
 * Turns ChapterVideosViewModel.onActionClicked into a function value taking a VideoActionType.
 * Each call passes that value straight to the receiver.
 */
package app.videoviewer

class ViewerActionAdapterAlt(private val receiver: app.videoviewer.ChapterVideosViewModel) : (app.videoviewer.VideoActionType) -> Unit {
    private fun forwardActionClicked(p1: app.videoviewer.VideoActionType) {
        receiver.onActionClicked(p1)
    }
    override fun invoke(p1: app.videoviewer.VideoActionType) { forwardActionClicked(p1) }
}

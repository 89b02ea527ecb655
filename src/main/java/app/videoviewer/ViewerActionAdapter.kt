/*
 * Adapts ChapterVideosViewModel.onActionClicked to a (VideoActionType) -> Unit value. Each invoke
 * forwards the action type to the receiver without changing it.
 */
package app.videoviewer

class ViewerActionAdapter(private val receiver: app.videoviewer.ChapterVideosViewModel) : (app.videoviewer.VideoActionType) -> Unit {
    private fun forwardActionClicked(p1: app.videoviewer.VideoActionType) {
        receiver.onActionClicked(p1)
    }
    override fun invoke(p1: app.videoviewer.VideoActionType) { forwardActionClicked(p1) }
}

/*
 * Wraps OfflineVideoViewModel.onActionClicked as a function of VideoActionType, forwarding each
 * action unchanged on every invoke.
 */
package app.videoviewer

class VideoActionClickAdapter(private val receiver: OfflineVideoViewModel) : (VideoActionType) -> kotlin.Unit {
    override fun invoke(p1: VideoActionType) {
        this.forwardAction(p1)
    }

    fun forwardAction(action: VideoActionType) {
        receiver.onActionClicked(action)
    }
}

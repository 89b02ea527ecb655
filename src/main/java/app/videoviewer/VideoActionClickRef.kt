/*
 * Adapts an OfflineVideoViewModel into a function that forwards each video action type to
 * onActionClicked.
 */
package app.videoviewer

internal class VideoActionClickRef(private val receiver: OfflineVideoViewModel) : (VideoActionType) -> Unit {
    override fun invoke(action: VideoActionType) {
        receiver.onActionClicked(action)
    }
}

/*
 * Function object forwarding each clicked video action to the selection handler.
 */
package app.videoviewer

class ActionClickAdapter(val receiver: VideoSelectionHandler) : (VideoActionType) -> Unit {
    override operator fun invoke(action: VideoActionType) {
        receiver.onActionClicked(action)
    }
}

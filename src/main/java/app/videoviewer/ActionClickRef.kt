/*
 * Function object passing a clicked video action to the selection handler.
 */
package app.videoviewer

class ActionClickRef(val receiver: VideoSelectionHandler) : (VideoActionType) -> Unit {
    override operator fun invoke(action: VideoActionType) {
        receiver.onActionClicked(action)
    }
}

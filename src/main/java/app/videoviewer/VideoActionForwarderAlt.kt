/*
 * Passes each clicked video action type to onActionClicked on the held solution video view model.
 */
package app.videoviewer

class VideoActionForwarderAlt(private val target: SolutionVideoViewModel) {
    fun callTarget(action: VideoActionType) {
        target.onActionClicked(action)
    }
}

/*
 * Sends each clicked video action type to onActionClicked on the solution video view model.
 */
package app.videoviewer

class VideoActionForwarder(private val target: SolutionVideoViewModel) {
    fun callTarget(action: VideoActionType) {
        target.onActionClicked(action)
    }
}

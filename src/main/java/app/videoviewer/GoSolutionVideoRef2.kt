/*
 * Function object opening the solution video screen for a video id and optional title.
 */
package app.videoviewer

class GoSolutionVideoRef2(val receiver: VideoSelectionHandler) : (String, String?) -> Unit {
    override operator fun invoke(videoId: String, title: String?) {
        receiver.goSolutionVideoScreen(videoId, title)
    }
}

/*
 * Passes a video id and nullable slug straight to the solution video view model.
 */
package app.videoviewer

class GoSolutionVideoScreenRef(private val target: SolutionVideoViewModel) {
    fun callTarget(videoId: String, slug: String?) {
        target.goSolutionVideoScreen(videoId, slug)
    }
}

/*
 * Argument-free wrapper that calls loadNextAnswersPage on the held solution video view model.
 */
package app.videoviewer

class LoadNextAnswersPageRef(private val target: SolutionVideoViewModel) {
    fun callTarget() {
        target.loadNextAnswersPage()
    }
}

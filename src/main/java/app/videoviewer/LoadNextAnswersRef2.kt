/*
 * Zero-argument function object requesting the next answers page from the selection handler.
 */
package app.videoviewer

class LoadNextAnswersRef2(val receiver: VideoSelectionHandler) : () -> Unit {
    override operator fun invoke() {
        receiver.loadNextAnswersPage()
    }
}

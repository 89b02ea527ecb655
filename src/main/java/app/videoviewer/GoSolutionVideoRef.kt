/*
 * Forwards a video id and optional title to the handler's goSolutionVideoScreen.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (VideoSelectionHandler).goSolutionVideoScreenRef(id: String, title: String?) {
    goSolutionVideoScreen(id, title)
}

/*
 * Inline wrapper that forwards straight to the handler's loadNextAnswersPage call.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (VideoSelectionHandler).loadNextAnswersPageRef() {
    loadNextAnswersPage()
}

/*
 * Inline wrapper forwarding straight to the bookmark view model's clearDialogError call.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (ChapterBookmarkViewModel).clearDialogErrorRef() {
    clearDialogError()
}

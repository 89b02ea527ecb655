/*
 * Inline wrapper forwarding straight to the handler's dismissDownloadedSheet method.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (VideoSelectionHandler).dismissDownloadedSheetRef() {
    dismissDownloadedSheet()
}

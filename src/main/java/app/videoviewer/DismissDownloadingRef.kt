/*
 * Inline wrapper forwarding straight to the handler's dismissDownloadingSheet method.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (VideoSelectionHandler).dismissDownloadingSheetRef() {
    dismissDownloadingSheet()
}

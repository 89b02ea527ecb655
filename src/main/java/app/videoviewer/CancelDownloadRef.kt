/*
 * Inline wrapper forwarding straight to the handler's cancelDownload method.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (VideoSelectionHandler).cancelDownloadRef() {
    cancelDownload()
}

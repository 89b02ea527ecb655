/*
 * Inline wrapper forwarding straight to the handler's deleteDownload method.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (VideoSelectionHandler).deleteDownloadRef() {
    deleteDownload()
}

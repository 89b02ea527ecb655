/*
 * Inline wrapper forwarding straight to the handler's dismissQualitySheet method.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (VideoSelectionHandler).dismissQualitySheetRef() {
    dismissQualitySheet()
}

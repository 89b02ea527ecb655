/*
 * Visibility states the animation coroutines in this package pass to writeSheetValue.
 */
package app.videoviewer.components

internal enum class VisibilityState2 {
    HIDDEN,
    ANIMATING_IN,
    SHOWN,
    ANIMATING_OUT,
}

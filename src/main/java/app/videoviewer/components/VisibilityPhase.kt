/*
 * Four visibility phases, ordered hidden, animating in, shown, animating out.
 */
package app.videoviewer.components

private enum class VisibilityPhase {
    HIDDEN,
    ANIMATING_IN,
    SHOWN,
    ANIMATING_OUT,
}

package app.videoviewer.components

/**
 * Ordinals follow this order; reordering changes ordinal and compareTo results.
 */
private enum class VisibilityStage {
    HIDDEN,
    ANIMATING_IN,
    SHOWN,
    ANIMATING_OUT,
}

/*
 * Bundles immutable reel player settings with defaults, so callers override only the fields they
 * need; stageAspect defaults to 9/16, which is 0.5625.
 */
package app.reels

data class ReelsConfig(
    val preloadAhead: Int = 2,
    val loop: Boolean = true,
    val defaultLongPress: Boolean = true,
    val leftHoldSpeed: Float = 0.5f,
    val rightHoldSpeed: Float = 2.0f,
    val showProgress: Boolean = true,
    val showIndicators: Boolean = true,
    val stageAspect: Float = 9f / 16f,
    val bottomInsetDp: Int = 0
)

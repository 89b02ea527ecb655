package app.progress

import androidx.compose.ui.MotionDurationScale

/**
 * Motion duration scale: 0 (animations finish at once) while lite mode is
 * enabled, and otherwise the value of the [normal] provider.
 */
class ShadowElevation(
    private val normal: () -> Float = { 1f }
) : MotionDurationScale {
    // Computed on every read, so a lite mode change applies from the next read.
    override val scaleFactor: Float
        get() = if (ShadowSettings.isEnabled()) 0f else normal()
}

/*
 * Plays a pop-in then fade-out in sequence, since each animateTo suspends until it finishes: scale
 * goes 0.2 to 1.25 (160 ms), back to 1 (90 ms), holds 280 ms, then alpha goes 1 to 0 (260 ms),
 * about 790 ms in all.
 */
package app.reels.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal class FloatAnimationState(val duration: Long) {
    val scaleAnimatable = Animatable(0.2f)
    val alphaAnimatable = Animatable(1f)

    suspend fun animate() {
        scaleAnimatable.animateTo(1.25f, tween(160))
        scaleAnimatable.animateTo(1f, tween(90))
        delay(280)
        alphaAnimatable.animateTo(0f, tween(260))
    }
}

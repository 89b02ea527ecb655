/*
 * Sets alpha to the given value at once with snapTo, with no animation, stopping any animation
 * still running on it.
 */
package app.videoviewer.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

private class AnimateToValueCoroutine(private val alpha: Animatable<Float, AnimationVector1D>, private val value: Float) {
    suspend fun runScoped(scope: CoroutineScope) {
        alpha.snapTo(value)
    }
}

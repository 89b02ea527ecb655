/*
 * Jumps the animation straight to the given value with snapTo, running no timed animation.
 */
package app.comments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

class AnimateToValueCoroutine(
    private val animation: Animatable<Float, AnimationVector1D>,
    private val value: Float
) {

    suspend fun runSuspend(
        scope: CoroutineScope,
    ) {
        animation.snapTo(value)
    }
}

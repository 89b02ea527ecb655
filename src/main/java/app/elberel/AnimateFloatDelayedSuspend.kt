/*
 * Suspends while animating the given Animatable to 1 over 400 ms, using tween's default easing,
 * and returns when that animation ends.
 */
package app.elberel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class AnimateFloatDelayedSuspend(
    private val animatable: Animatable<Float, AnimationVector1D>
) {
    suspend fun launchAnimation(scope: CoroutineScope) {
        animatable.animateTo(1f, tween(400))
    }
}

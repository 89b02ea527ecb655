/*
 * Suspends while animating the given Animatable to 1 over 200 ms, using FastOutLinearInEasing, so
 * the value starts slowly and speeds up toward the end.
 */
package app.elberel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class AnimateFloatToOneSuspend(
    private val animatable: Animatable<Float, AnimationVector1D>
) {
    suspend fun launchAnimation(scope: CoroutineScope) {
        animatable.animateTo(1f, tween(200, easing = FastOutLinearInEasing))
    }
}

/*
 * Starts two animations at once in the given scope. The first Animatable runs the 200 ms eased
 * animation and the second runs the 400 ms one.
 */
package app.elberel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class AnimateLaunchCoroutine(
    private val first: Animatable<Float, AnimationVector1D>,
    private val second: Animatable<Float, AnimationVector1D>
) {
    suspend fun launchAnimations(scope: CoroutineScope): Job {
        scope.launch { AnimateFloatToOneSuspend(first).launchAnimation(this) }
        // Only the second job is returned. The first is a sibling in scope, so cancelling or
        // joining the returned job leaves it untouched.
        return scope.launch { AnimateFloatDelayedSuspend(second).launchAnimation(this) }
    }
}

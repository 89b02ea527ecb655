/*
 * Runs two animations at once in the caller's coroutine scope, each in its own child coroutine.
 * Alpha moves to 1 over 200 ms, and the offset moves to 1 over 400 ms with a different easing.
 */
package app.category.courses

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import f.G
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class AnimationLauncher(
    private val alphaAnim: Animatable<Float, AnimationVector1D>,
    private val offsetAnim: Animatable<Float, AnimationVector1D>,
) {
    operator fun CoroutineScope.invoke(): Job {
        launch {
            alphaAnim.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 200, easing = G.c()),
            )
        }
        // Only the offset job is returned. Cancelling it leaves the shorter alpha animation
        // running.
        return launch {
            offsetAnim.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 400, easing = G.a()),
            )
        }
    }
}

/*
 * Suspending block that jumps the animatable straight to a fixed value with no animation.
 */
package app.videoviewer.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class AnimateToValueCoroutine(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val value: Float
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // snapTo stops any animation still running on this animatable before setting the value.
        animatable.snapTo(value)
    }
}

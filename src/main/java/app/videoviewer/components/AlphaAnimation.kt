/*
 * Packs an instant change of an animatable value into a suspending function of a coroutine scope.
 */
package app.videoviewer.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

/**
 * Snaps [alpha] to [target] without animation.
 */
internal class AlphaAnimation(
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val target: Float,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // snapTo also cancels any animation then running on alpha.
        alpha.snapTo(target)
    }
}

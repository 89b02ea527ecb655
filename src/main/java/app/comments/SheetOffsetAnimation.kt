/*
 * Sets the sheet offset immediately with snapTo, stopping any running animation on the same
 * Animatable; visibility state is left untouched.
 */
package app.comments

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.CoroutineScope

/** Coroutine that snaps chapter sheet animatable to a fixed value. */
private class SheetOffsetAnimation(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val value: Float
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        animatable.snapTo(value)
    }
}

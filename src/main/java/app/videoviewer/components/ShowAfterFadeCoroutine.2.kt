/*
 * Brings the element back to shown: animates alpha to 0.0 over 250 ms, and only after that
 * finishes writes SHOWN; unlike the hide path, no state is written before animating.
 */
package app.videoviewer.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ShowAfterFadeCoroutine(
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val state: MutableState<VisibilityState2>,
) {
    suspend fun runScoped(scope: CoroutineScope) {
        alpha.animateTo(
            targetValue = 0.0f,
            animationSpec = tween(250)
        )
        writeSheetValue(state, VisibilityState2.SHOWN)
    }
}

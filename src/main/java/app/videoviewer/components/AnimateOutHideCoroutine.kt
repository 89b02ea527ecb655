/*
 * Runs the hide sequence: marks the state ANIMATING_OUT, animates alpha to 1.0 over 220 ms, then
 * marks it HIDDEN and calls onHidden.
 */
package app.videoviewer.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class AnimateOutHideCoroutine(
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val state: MutableState<VisibilityState2>,
) {
    suspend fun runScoped(scope: CoroutineScope) {
        writeSheetValue(state, VisibilityState2.ANIMATING_OUT)
        alpha.animateTo(
            targetValue = 1.0f,
            animationSpec = tween(220)
        )
        // Reached only once animateTo completes; a cancelled animation throws out of animateTo, so
        // HIDDEN and onHidden are then skipped.
        writeSheetValue(state, VisibilityState2.HIDDEN)
        onHidden.invoke()
    }
}

/*
 * Chooses between hiding and reshowing: if offset is above 0.3 or dismissed is set, it plays the
 * hide sequence (ANIMATING_OUT, alpha to 1.0 over 220 ms, HIDDEN, onHidden); otherwise alpha
 * returns to 0.0 over 250 ms and the state becomes SHOWN.
 */
package app.videoviewer.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class AnimateVisibilityCoroutine(
    private val offset: Float,
    private val dismissed: Boolean,
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val state: MutableState<VisibilityState2>,
) {
    suspend fun runScoped(scope: CoroutineScope) {
        // The comparison is strict: offset 0.35 hides, while 0.3 or 0.2 with dismissed false goes
        // back to shown.
        if (offset > 0.3f || dismissed) {
            writeSheetValue(state, VisibilityState2.ANIMATING_OUT)
            alpha.animateTo(
                targetValue = 1.0f,
                animationSpec = tween(220)
            )
            writeSheetValue(state, VisibilityState2.HIDDEN)
            onHidden.invoke()
        } else {
            alpha.animateTo(
                targetValue = 0.0f,
                animationSpec = tween(250)
            )
            writeSheetValue(state, VisibilityState2.SHOWN)
        }
    }
}

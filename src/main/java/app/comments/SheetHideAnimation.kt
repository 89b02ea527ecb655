/*
 * Hides the chapter sheet: it marks visibility ANIMATING_OUT, animates the offset to 1 over 220
 * ms, then marks it HIDDEN and calls onHidden, in that order.
 */
package app.comments

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Coroutine that animates sheet to hidden state, then calls [onHidden]. */
private class SheetHideAnimation(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val visibility: MutableState<VisibilityState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        setChapterState(visibility, VisibilityState.ANIMATING_OUT)
        // If the animation is cancelled, animateTo throws, so HIDDEN and onHidden are not reached.
        animatable.animateTo(1f, tween(220))
        setChapterState(visibility, VisibilityState.HIDDEN)
        onHidden()
    }
}

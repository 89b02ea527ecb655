/*
 * Suspending block that hides the component unconditionally: it marks the state ANIMATING_OUT,
 * animates the value to 1 over 220 ms, then marks it HIDDEN and calls onHidden.
 */
package app.videoviewer.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AnimateOutCoroutine(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val state: MutableState<VisibilityState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        setBookmarkState(state, VisibilityState.ANIMATING_OUT)
        animatable.animateTo(1f, tween(220))
        setBookmarkState(state, VisibilityState.HIDDEN)
        // Reached only after animateTo returns, so cancelling mid-animation skips both HIDDEN and
        // onHidden.
        onHidden()
    }
}

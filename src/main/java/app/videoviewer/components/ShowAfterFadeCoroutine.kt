/*
 * Suspending block that brings the component back into view.
 */
package app.videoviewer.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ShowAfterFadeCoroutine(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val state: MutableState<VisibilityState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        animatable.animateTo(0f, tween(250))
        // SHOWN is set only after the 250 ms animation to 0 finishes, the same order used by the
        // non-dismiss path of AnimateVisibilityCoroutine.
        setBookmarkState(state, VisibilityState.SHOWN)
    }
}

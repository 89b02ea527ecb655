/*
 * Settles the component after a drag ends: it either finishes hiding it, with the same steps as
 * AnimateOutCoroutine, or brings it back to shown, depending on drag progress and the drag state's
 * value.
 */
package app.videoviewer.components

import Z.ay_2
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AnimateVisibilityCoroutine(
    private val progress: Float,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val dragState: ay_2,
    private val state: MutableState<VisibilityState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Dismisses when progress exceeds 0.3 or getSheetAlpha(dragState) exceeds 800; e.g.
        // progress 0.25 with 500 returns to shown, while 0.31 hides whatever the second value is.
        val shouldDismiss = progress > 0.3f || (getSheetAlpha(dragState) > 800f)
        if (shouldDismiss) {
            setBookmarkState(state, VisibilityState.ANIMATING_OUT)
            animatable.animateTo(1f, tween(220))
            setBookmarkState(state, VisibilityState.HIDDEN)
            onHidden()
        } else {
            // The return path uses a longer 250 ms tween and marks SHOWN only once the value
            // reaches 0.
            animatable.animateTo(0f, tween(250))
            setBookmarkState(state, VisibilityState.SHOWN)
        }
    }
}

/*
 * Picks either the hide path of SheetHideAnimation or the show path of SheetShowAnimation, with
 * the same durations and state changes, from the offset and flag fixed at construction.
 */
package app.videoviewer.components

import androidx.compose.runtime.MutableState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Animates the sheet out (offset > 0.3 or [visible] set) and calls [onHidden],
 * otherwise animates it back to the shown position.
 */
internal class SheetVisibilityAnimation(
    private val offset: Float,
    private val visible: Boolean,
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val state: MutableState<SheetState>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The threshold is strict: offset 0.3 settles back while 0.31 hides, and visible true
        // hides at any offset, even 0.
        if (offset > 0.3f || visible) {
            state.value = SheetState.ANIMATING_OUT
            val animSpec = tween<Float>(durationMillis = 220)
            alpha.animateTo(1.0f, animSpec)
            state.value = SheetState.HIDDEN
            onHidden()
        } else {
            val animSpec = tween<Float>(durationMillis = 250)
            alpha.animateTo(0.0f, animSpec)
            state.value = SheetState.SHOWN
        }
    }
}

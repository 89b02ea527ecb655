/*
 * Drives the sheet's exit through shared state: readers see ANIMATING_OUT during the 220 ms tween
 * and HIDDEN once it ends.
 */
package app.videoviewer.components

import androidx.compose.runtime.MutableState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Animates [alpha] to 1.0 and then calls [onHidden].
 */
internal class SheetHideAnimation(
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val state: MutableState<SheetState>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        state.value = SheetState.ANIMATING_OUT
        val animSpec = tween<Float>(durationMillis = 220)
        // animateTo suspends until the tween finishes; if cancelled first, state stays
        // ANIMATING_OUT and onHidden is skipped.
        alpha.animateTo(1.0f, animSpec)
        state.value = SheetState.HIDDEN
        onHidden()
    }
}

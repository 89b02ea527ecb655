/*
 * Runs the sheet's entry: state stays untouched through the 250 ms tween and becomes SHOWN only
 * once alpha reaches 0.
 */
package app.videoviewer.components

import androidx.compose.runtime.MutableState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Animates [alpha] to 0 and then marks the sheet as shown.
 */
internal class SheetShowAnimation(
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val state: MutableState<SheetState>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val animSpec = tween<Float>(durationMillis = 250)
        // If the coroutine is cancelled while this suspends, the SHOWN assignment below never
        // runs.
        alpha.animateTo(0.0f, animSpec)
        state.value = SheetState.SHOWN
    }
}

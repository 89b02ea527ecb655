/*
 * Plays the hide sequence: sets the stage to ANIMATING_OUT, animates the value to 1 over 220 ms,
 * then sets HIDDEN and calls onHidden.
 */
package app.comments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AnimateOutAndHide(
    private val animation: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val stage: MutableState<VisibilityState2>
) {

    suspend fun runSuspend(
        scope: CoroutineScope,
    ) {
        stage.setSheetValue(
            VisibilityState2.ANIMATING_OUT
        )

        animation.animateTo(
            targetValue = 1f,
            animationSpec = tween(220)
        )

        // HIDDEN is set only after animateTo returns, so a cancelled animation leaves the stage at
        // ANIMATING_OUT and skips onHidden.
        stage.setSheetValue(
            VisibilityState2.HIDDEN
        )

        onHidden()
    }
}

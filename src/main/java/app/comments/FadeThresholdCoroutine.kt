/*
 * Chooses between hiding and restoring from a progress fraction and a dismiss flag. Hiding runs
 * the same steps as AnimateOutAndHide: ANIMATING_OUT, animate to 1 over 220 ms, HIDDEN, then
 * onHidden. Restoring animates back to 0 over 250 ms.
 */
package app.comments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class FadeThresholdCoroutine(
    private val fraction: Float,
    private val shouldDismiss: Boolean,
    private val animation: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
    private val stage: MutableState<VisibilityState2>
) {

    suspend fun runSuspend(
        scope: CoroutineScope,
    ) {
        // Hide once past 30% or when dismissal is requested; otherwise settle back to shown.
        if (
            fraction > 0.3f ||
            shouldDismiss
        ) {

            stage.setSheetValue(
                VisibilityState2.ANIMATING_OUT
            )

            animation.animateTo(
                targetValue = 1f,
                animationSpec = tween(220)
            )

            stage.setSheetValue(
                VisibilityState2.HIDDEN
            )

            onHidden()

        } else {

            animation.animateTo(
                targetValue = 0f,
                animationSpec = tween(250)
            )

            // SHOWN is set only after the return to 0 completes, so the stage keeps its earlier
            // value while the value moves back.
            stage.setSheetValue(
                VisibilityState2.SHOWN
            )
        }
    }
}

/*
 * Animates the value back to 0 over 250 ms and only then sets the stage to SHOWN. It never sets
 * ANIMATING_IN itself, so the stage keeps its earlier value during the animation.
 */
package app.comments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class FadeInCoroutine(
    private val animation: Animatable<Float, AnimationVector1D>,
    private val stage: MutableState<VisibilityState2>
) {

    suspend fun runSuspend(
        scope: CoroutineScope,
    ) {
        animation.animateTo(
            targetValue = 0f,
            animationSpec = tween(250)
        )

        stage.setSheetValue(
            VisibilityState2.SHOWN
        )
    }
}

/*
 * Settles the chapter sheet after a drag: it either runs the same 220 ms hide sequence and calls
 * onDismissed, or animates the offset back to 0 over 250 ms and marks it SHOWN.
 */
package app.comments

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Coroutine that dismisses the chapter sheet when [offset] > 0.3 or slider > 800; otherwise animates back to top. */
private class SheetDismissAnimation(
    private val offset: Float,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val onDismissed: () -> Unit,
    private val sliderState: MutableFloatState,
    private val visibility: MutableState<VisibilityState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both comparisons are strict: offset 0.3 with a slider value of 800 stays open, while
        // offset 0.25 with 900 dismisses.
        val dismissThreshold = offset > 0.3f || getSliderValue(sliderState) > 800f
        if (dismissThreshold) {
            setChapterState(visibility, VisibilityState.ANIMATING_OUT)
            animatable.animateTo(1f, tween(220))
            setChapterState(visibility, VisibilityState.HIDDEN)
            onDismissed()
        } else {
            // Visibility becomes SHOWN only after the return animation finishes.
            animatable.animateTo(0f, tween(250))
            setChapterState(visibility, VisibilityState.SHOWN)
        }
    }
}

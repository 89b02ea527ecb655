/*
 * Shows the sheet by animating its value to 0 over 250 ms.
 */
package app.comments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/** Animate the sheet in and update the sheet phase when it completes. */
internal suspend fun SheetShowAnimation(
    animation: Animatable<Float, AnimationVector1D>,
    phase: MutableState<VisibilityPhase>,
) {
    animation.animateTo(0f, tween(250))
    // Reached only when the animation finishes, so SHOWN is never set early.
    setVisibilityPhase(phase, VisibilityPhase.SHOWN)
}

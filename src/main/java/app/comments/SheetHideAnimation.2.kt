/*
 * Hides the sheet by marking the phase ANIMATING_OUT, animating to 1 over 220 ms, then marking it
 * HIDDEN and calling onHidden.
 */
package app.comments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/** Animate the sheet out and report that it is hidden. */
internal suspend fun SheetHideAnimation(
    animation: Animatable<Float, AnimationVector1D>,
    onHidden: () -> Unit,
    phase: MutableState<VisibilityPhase>,
) {
    setVisibilityPhase(phase, VisibilityPhase.ANIMATING_OUT)
    // This suspends until the animation ends. If it is cancelled, the phase stays ANIMATING_OUT
    // and onHidden is not called.
    animation.animateTo(1f, tween(220))
    setVisibilityPhase(phase, VisibilityPhase.HIDDEN)
    onHidden()
}

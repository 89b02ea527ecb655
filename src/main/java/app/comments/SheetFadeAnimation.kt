/*
 * Ends a drag or dismiss gesture by choosing between hiding the sheet and returning it to shown,
 * and updates the phase to match.
 */
package app.comments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/** Either hide the sheet or settle it back to shown, based on the progress and the dismiss flag. */
internal suspend fun SheetFadeAnimation(
    progress: Float,
    dismissing: Boolean,
    animation: Animatable<Float, AnimationVector1D>,
    onHidden: () -> Unit,
    phase: MutableState<VisibilityPhase>,
) {
    // Progress must be strictly above 0.3: 0.5 hides, while 0.3 or 0.2 settles back unless
    // dismissing is true.
    if (progress > 0.3f || dismissing) {
        setVisibilityPhase(phase, VisibilityPhase.ANIMATING_OUT)
        animation.animateTo(1f, tween(220))
        setVisibilityPhase(phase, VisibilityPhase.HIDDEN)
        onHidden()
    } else {
        // Settling back takes 250 ms, the same as showing. The phase moves to SHOWN only after
        // that.
        animation.animateTo(0f, tween(250))
        setVisibilityPhase(phase, VisibilityPhase.SHOWN)
    }
}

/*
 * Drives a sheet's show and hide animations by moving a shared progress Animatable, where 0f means
 * fully shown and 1f fully hidden. It records each phase in a VisibilityStage state, and callers
 * run these suspend functions from a coroutine.
 */
package app.comments

import X.MutableState
import e.Animatable
import e.AnimationVector1D
import e.tween

class DescriptionSheet {
    // Animation helper functions
    suspend fun revealSheet(progress: Animatable<Float, AnimationVector1D>, state: MutableState<VisibilityStage>) {
        // animateTo suspends until the 250 ms tween ends, so SHOWN is written only after progress
        // reaches 0f. If the coroutine is cancelled, animateTo throws and the stage update is
        // skipped.
        progress.animateTo(0f, animationSpec = tween(durationMillis = 250))
        setSheetState(state, VisibilityStage.SHOWN)
    }

    suspend fun hideSheet(progress: Animatable<Float, AnimationVector1D>, onHidden: () -> Unit, state: MutableState<VisibilityStage>) {
        // ANIMATING_OUT is set before the animation starts, so observers see the exit phase for
        // its full 220 ms.
        setSheetState(state, VisibilityStage.ANIMATING_OUT)
        progress.animateTo(1f, animationSpec = tween(durationMillis = 220))
        setSheetState(state, VisibilityStage.HIDDEN)
        // onHidden runs last, after HIDDEN is recorded and progress has reached 1f.
        onHidden()
    }

    suspend fun snapProgress(progress: Animatable<Float, AnimationVector1D>, value: Float) {
        // The value changes at once, with no animation, and any animation already running on
        // progress is cancelled.
        progress.snapTo(targetValue = value)
    }

    suspend fun dismissSheet(offset: Float, isDragging: Boolean, progress: Animatable<Float, AnimationVector1D>, onDismissed: () -> Unit, state: MutableState<VisibilityStage>) {
        // The sheet is dismissed when offset passes 0.3 or isDragging is true. An offset of 0.4
        // dismisses it, while an offset of 0.2 with isDragging false returns it to 0f over 250 ms.
        val shouldDismiss = offset > 0.3f || isDragging

        if (shouldDismiss) {
            setSheetState(state, VisibilityStage.ANIMATING_OUT)
            progress.animateTo(targetValue = 1f, animationSpec = tween(durationMillis = 220))
            setSheetState(state, VisibilityStage.HIDDEN)
            onDismissed()
        } else {
            progress.animateTo(targetValue = 0f, animationSpec = tween(durationMillis = 250))
            setSheetState(state, VisibilityStage.SHOWN)
        }
    }
}

package app.videoviewer.components

import animation.Animatable
import animation.AnimationSpecs
import animation.AnimationVector
import kotlinx.coroutines.CoroutineScope
import runtime.MutableState

/**
 * Settles the sheet: when [progress] exceeds 0.3 or [dismissed] is set, it animates out,
 * is marked HIDDEN and [onHidden] runs; otherwise it animates back and is marked SHOWN.
 */
internal class SheetVisibilityCoroutine(
    private val progress: Float,
    private val dismissed: Boolean,
    private val animatable: Animatable<Float, AnimationVector>,
    private val onHidden: () -> Unit,
    private val sheetState: MutableState<VisibilityStage>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The threshold is strict: progress 0.31 hides while 0.3 animates back, and dismissed
        // hides regardless of progress.
        if (progress > 0.3f || dismissed) {
            sheetState.value = VisibilityStage.ANIMATING_OUT
            // Progress 1f is the hidden end and 0f the shown end; hiding takes 220 ms, showing 250
            // ms.
            animatable.animateTo(1f, AnimationSpecs.tween(durationMillis = 220))
            sheetState.value = VisibilityStage.HIDDEN
            onHidden()
        } else {
            // progress at most 0.3 and not dismissed: animate back to shown
            animatable.animateTo(0f, AnimationSpecs.tween(durationMillis = 250))
            sheetState.value = VisibilityStage.SHOWN
        }
    }
}

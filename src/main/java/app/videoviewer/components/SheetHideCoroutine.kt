/*
 * Hides a sheet as a suspend body that can be launched. It marks the stage ANIMATING_OUT, animates
 * progress to 1 over 220 ms, marks it HIDDEN, then calls onHidden.
 */
package app.videoviewer.components

import animation.Animatable
import animation.AnimationSpecs
import animation.AnimationVector
import kotlinx.coroutines.CoroutineScope
import runtime.MutableState

/** Coroutine that animates the sheet to hidden and invokes a callback on completion. */
internal class SheetHideCoroutine(
    private val animatable: Animatable<Float, AnimationVector>,
    private val onHidden: () -> Unit,
    private val sheetState: MutableState<VisibilityStage>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This is set before the animation starts, so anything observing the stage sees it for the
        // whole tween.
        sheetState.value = VisibilityStage.ANIMATING_OUT
        animatable.animateTo(1f, AnimationSpecs.tween(durationMillis = 220))
        // This runs only after animateTo returns, so HIDDEN and onHidden always follow the end of
        // the animation.
        sheetState.value = VisibilityStage.HIDDEN
        onHidden()
    }
}

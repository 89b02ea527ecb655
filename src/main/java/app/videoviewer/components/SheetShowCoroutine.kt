package app.videoviewer.components

import animation.Animatable
import animation.AnimationSpecs
import animation.AnimationVector
import kotlinx.coroutines.CoroutineScope
import runtime.MutableState

/** Animates the sheet back to shown and sets SHOWN once the animation ends. */
internal class SheetShowCoroutine(
    private val animatable: Animatable<Float, AnimationVector>,
    private val sheetState: MutableState<VisibilityStage>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Same 250 ms return as the keep-open branch of SheetVisibilityCoroutine; no stage is set
        // while it runs.
        animatable.animateTo(0f, AnimationSpecs.tween(durationMillis = 250))
        sheetState.value = VisibilityStage.SHOWN
    }
}

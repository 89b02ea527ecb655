/*
 * A suspend body that can be launched, which moves the given Animatable straight to a fixed value.
 */
package app.videoviewer.components

import animation.Animatable
import animation.AnimationVector
import kotlinx.coroutines.CoroutineScope

/**
 * Snaps the sheet progress to [value].
 */
internal class SheetAlphaCoroutine(
    private val animatable: Animatable<Float, AnimationVector>,
    private val value: Float
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This jumps to the value without a tween, and the scope is unused.
        animatable.snapTo(value)
    }
}

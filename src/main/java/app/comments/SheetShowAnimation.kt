/*
 * Brings the chapter sheet fully into view by animating the offset to 0 over 250 ms; visibility
 * becomes SHOWN only after the animation ends, and a cancelled animation leaves it unchanged.
 */
package app.comments

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Coroutine that animates the chapter sheet to the shown state at top (offset 0). */
private class SheetShowAnimation(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val visibility: MutableState<VisibilityState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        animatable.animateTo(0f, tween(250))
        setChapterState(visibility, VisibilityState.SHOWN)
    }
}

/*
 * Springs a Float animatable back to zero.
 */
package app.chat.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope

internal class AnimateSpringBounce(
  private val animatable: Animatable<Float, AnimationVector1D>,
) {
  suspend fun runSuspend(scope: CoroutineScope) {
    // A damping ratio of 0.62, below one, makes the value overshoot zero before settling.
    animatable.animateTo(0f, spring(0.62f, 400f))
  }
}

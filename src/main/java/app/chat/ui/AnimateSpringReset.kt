/*
 * Springs a Float animatable back to zero using default spring settings.
 */
package app.chat.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope

internal class AnimateSpringReset(
  private val animatable: Animatable<Float, AnimationVector1D>,
) {
  suspend fun runSuspend(scope: CoroutineScope) {
    // The library defaults give a critically damped spring, so the value does not overshoot.
    animatable.animateTo(0f, spring())
  }
}

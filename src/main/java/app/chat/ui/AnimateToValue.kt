/*
 * Sets a Float animatable to a fixed value at once, without animating.
 */
package app.chat.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class AnimateToValue(
  private val animatable: Animatable<Float, AnimationVector1D>,
  private val value: Float,
) {
  suspend fun runSuspend(scope: CoroutineScope) {
    // snapTo also cancels any animation already running on this animatable.
    animatable.snapTo(value)
  }
}

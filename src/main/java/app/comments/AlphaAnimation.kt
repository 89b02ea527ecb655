/*
 * Moves the animation straight to alpha, with no tween in between.
 */
package app.comments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Snaps the animation to the given value. */
internal suspend fun AlphaAnimation(
    animation: Animatable<Float, AnimationVector1D>,
    alpha: Float,
) {
    animation.snapTo(alpha)
}

package motion

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Animation-core's InfiniteTransition.animateFloat under the name the shimmer calls. */
@Composable
fun InfiniteTransition.endlessFloat(
    initialValue: Float,
    targetValue: Float,
    animationSpec: InfiniteRepeatableSpec<Float>,
    label: String,
): State<Float> = animateFloat(initialValue, targetValue, animationSpec, label)

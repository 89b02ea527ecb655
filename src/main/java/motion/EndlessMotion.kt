/*
 * Provides an InfiniteTransition extension that either runs a repeating float animation or returns
 * a fixed state holding the start value, chosen by the file-level appearInline flag.
 */
package motion

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember

// When false, endlessFloat does not animate and stays at initialValue.
private var appearInline = false

@Composable
fun InfiniteTransition.endlessFloat(
    initialValue: Float,
    targetValue: Float,
    animationSpec: InfiniteRepeatableSpec<Float>,
    label: String = "FloatAnimation"
): State<Float> {
    return if (appearInline) {
        animateFloat(
            initialValue = initialValue,
            targetValue = targetValue,
            animationSpec = animationSpec,
            label = label
        )
    } else {
        // remember keeps one state object across recompositions, so readers always see
        // initialValue and no animation frames are scheduled.
        remember { mutableFloatStateOf(initialValue) }
    }
}

/*
 * Shows caller-supplied watermark content over a full-size box and moves it to a random spot
 * inside that box on each show cycle. A coroutine loop keyed on the config switches visibility and
 * picks offsets. Size callbacks on the outer box and on the content record the measurements that
 * the offset calculation reads.
 */
package app.video.controls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.zIndex
import app.platform.WatermarkConfig
import kotlinx.coroutines.delay
import kotlin.random.Random

@Composable
fun MovingWatermark(
    modifier: Modifier = Modifier,
    config: WatermarkConfig
) {
    val visible = remember { mutableStateOf(true) }
    val offset = remember { mutableStateOf(IntOffset.Zero) }
    val contentSize = remember { mutableStateOf(IntSize.Zero) }
    val boxSize = remember { mutableStateOf(IntSize.Zero) }

    // Show the watermark at a new random spot, keep it there, then hide it for a while
    LaunchedEffect(config) {
        // Runs until the effect is cancelled, which happens when config changes or the composable
        // leaves composition.
        while (true) {
            visible.value = true
            // Uses the last recorded sizes, so the content stays fully inside the box whenever it
            // fits.
            offset.value = randomOffsetWithin(
                componentSize = contentSize.value,
                containerSize = boxSize.value
            )
            delay(config.stayDelay)
            visible.value = false
            delay(config.hideDelay)
        }
    }

    Box(
        modifier = modifier.fillMaxSize().onSizeChanged { boxSize.value = it }
    ) {
        AnimatedVisibility(
            visible = visible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(
                modifier = Modifier
                    .offset { offset.value }
                    .onSizeChanged { contentSize.value = it }
                    .zIndex(999f)
            ) {
                config.content()
            }
        }
    }
}

private fun randomOffsetWithin(
    componentSize: IntSize,
    containerSize: IntSize
): IntOffset {
    // For a 1080-wide box and 200-wide content, maxX is 880. Content wider than the box gives 0,
    // which pins it to the left edge.
    val maxX = (containerSize.width - componentSize.width).coerceAtLeast(0)
    val maxY = (containerSize.height - componentSize.height).coerceAtLeast(0)
    // The upper bound is exclusive, hence the +1 so maxX itself can be drawn. With maxX 0 the
    // range 0 until 1 still yields 0 rather than an empty range.
    return IntOffset(
        x = Random.nextInt(from = 0, until = maxX + 1),
        y = Random.nextInt(from = 0, until = maxY + 1)
    )
}

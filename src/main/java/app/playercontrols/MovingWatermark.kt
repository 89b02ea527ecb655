/*
 * Shows the config's watermark content at a random spot inside a full-width box, switching it
 * between shown and hidden on the config's delays. A coroutine keyed on the config switches the
 * visibility flag and picks a new offset from the most recently measured sizes. Size callbacks on
 * the outer and inner boxes write those sizes back into shared state.
 */
package app.playercontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.zIndex
import app.player.model.WatermarkConfig
import kotlinx.coroutines.delay

@Composable
fun MovingWatermark(
    modifier: Modifier = Modifier,
    config: WatermarkConfig
) {
    var containerSize by remember { mutableStateOf(IntSize.Zero) }
    var watermarkSize by remember { mutableStateOf(IntSize.Zero) }
    var offset by remember { mutableStateOf(IntOffset.Zero) }
    var visible by remember { mutableStateOf(true) }

    // The loop restarts whenever the config changes. Until both boxes report a size, the sizes are
    // zero and the offset comes out as (0, 0).
    LaunchedEffect(config) {
        while (true) {
            visible = true
            // The offset is only recomputed here, so size changes take effect at the next cycle.
            offset = offset(containerSize, watermarkSize)

            delay(config.stayDelay)

            visible = false

            delay(config.hideDelay)
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { containerSize = it }
    ) {
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(initialAlpha = 0f),
            exit = fadeOut(targetAlpha = 0f)
        ) {
            Box(
                modifier = Modifier
                    .offset { offset }
                    .onSizeChanged { watermarkSize = it }
                    .zIndex(999f)
            ) {
                config.content()
            }
        }
    }
}

// Picks a random position that keeps the watermark inside the container.
private fun offset(
    containerSize: IntSize,
    watermarkSize: IntSize
): IntOffset {

    // Example: a container 1000 wide with a watermark 200 wide gives maxX 800. A watermark wider
    // than its container clamps to 0, so the range is (0..0) and never empty, since random() on an
    // empty range throws.
    val maxX = (containerSize.width - watermarkSize.width)
        .coerceAtLeast(0)

    val maxY = (containerSize.height - watermarkSize.height)
        .coerceAtLeast(0)

    return IntOffset(
        x = (0..maxX).random(),
        y = (0..maxY).random()
    )
}

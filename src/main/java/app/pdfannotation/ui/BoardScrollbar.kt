/*
 * Draws a vertical scrollbar for a ZoomState viewport and lets the user drag its thumb to scroll
 * it. Two derived states read the viewport: the value from getHorizontalProgress sets the thumb's
 * share of the track, and the value from getScrollProgress places the thumb. A drag turns pixel
 * deltas back into a progress fraction and hands it to scrollToFraction, so the thumb moves when
 * the viewport's progress changes.
 */
package app.pdfannotation.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.zoom.ZoomState
import kotlin.math.max

@Composable
fun BoardScrollbar(
    viewportState: ZoomState,
    modifier: Modifier = Modifier
) {
    // derivedStateOf lets the scrollbar recompose only when this computed value changes, not on
    // every viewport update.
    val thumbFraction = remember {
        derivedStateOf { getScrollOffset(viewportState) }
    }

    // Nothing to scroll when the whole content is visible
    val fits = readThumbFraction(thumbFraction) >= 0.999f
    // When the bar is hidden, no layout or gesture handling is created at all.
    if (fits) return

    val density = LocalDensity.current

    BoxWithConstraints(
        modifier = modifier
            .fillMaxHeight()
            .width(28.dp)
    ) {
        val trackPx = with(density) { maxHeight.toPx() }
        val floorPx = with(density) { 56.dp.toPx() }
        val frac = readThumbFraction(thumbFraction)
        // The thumb length follows the fraction but never drops below 56dp. For example, a 1000px
        // track at fraction 0.3 gives a 300px thumb.
        val thumbPx = max(trackPx * frac, floorPx)
        // This is the distance the thumb can move, e.g. 1000 - 300 = 700px. It is held to at least
        // 1px so the division in updateScrollPosition never divides by zero.
        val travelPx = (trackPx - thumbPx).coerceAtLeast(1f)

        val scrollFraction = remember {
            derivedStateOf {
                getMaxScroll(viewportState)
            }
        }
        // This is the thumb's top offset. At progress 0.5 and 700px of travel, the thumb sits
        // 350px down.
        val posPx = travelPx * readTrackFraction(scrollFraction)
        // The callback is keyed on travelPx, so a resized track rebuilds it with the new travel
        // distance.
        val onDelta = remember(travelPx, viewportState) {
            { delta: Float -> updateScrollPosition(travelPx, viewportState, scrollFraction, delta) }
        }

        // 轨道
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(4.dp)
                .align(Alignment.TopCenter)
                .clip(RoundedCornerShape(2.dp))
                .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
        )

        // 滑块
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = with(density) { posPx.toDp() })
                .width(14.dp)
                .height(with(density) { thumbPx.toDp() })
                .clip(RoundedCornerShape(7.dp))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.85f))
                .draggable(
                    state = rememberDraggableState(onDelta),
                    orientation = Orientation.Vertical
                )
        )
    }
}

private fun getScrollOffset(viewportState: ZoomState) = viewportState.getHorizontalProgress()

private fun getMaxScroll(viewportState: ZoomState) = viewportState.getScrollProgress()

private fun readTrackFraction(state: State<Float>) = state.value

private fun readThumbFraction(state: State<Float>) = state.value

private fun updateScrollPosition(
    travelPx: Float,
    viewportState: ZoomState,
    scrollFraction: State<Float>,
    delta: Float
) {
    // The thumb's current pixel position plus the drag delta becomes a new 0..1 fraction, e.g.
    // (0.5 * 700 + 70) / 700 = 0.6. Clamping stops the drag past either end.
    val newPx = ((readTrackFraction(scrollFraction) * travelPx + delta) / travelPx)
        .coerceIn(0f, 1f)
    // Only the viewport is updated here. The thumb follows on recomposition, once the scroll
    // progress it reads has changed.
    viewportState.scrollToFraction(newPx)
}

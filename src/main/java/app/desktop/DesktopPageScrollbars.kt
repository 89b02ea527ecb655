/*
 * Draws a vertical scrollbar overlay for each holder listed in FocusManager.stateFlow, placing
 * each one by the bounds that holder has stored. A full-size root Box records the root layout
 * coordinates into FocusManager.state whenever no value is stored or the stored one is no longer
 * attached. For each holder, a scrollbar is composed only when its bounds are wider and taller
 * than one pixel and the holder reports itself attached. The scrollbar gets exactly the tracked
 * height, up to the tracked width, and has its right edge on the tracked right edge.
 */
package app.desktop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

@Composable
fun DesktopPageScrollbars() {
    Box(
        modifier = Modifier.fillMaxSize().onGloballyPositioned { viewState ->
            val currentState = FocusManager.state
            // A null state is always replaced. A present one is kept only while it is attached.
            if (currentState?.isAttached != true) {
                FocusManager.state =
                    viewState.findRootCoordinates()
            }
        }
    ) {
        FocusManager.stateFlow.forEach { holder ->
            key(holder) {
                val currentHolder = holder
                val storedBounds = currentHolder.stateFlow.value

                // Bounds of one pixel or less in either direction, or a detached holder, compose
                // nothing for that holder.
                if (storedBounds.right - storedBounds.left > 1f &&
                    storedBounds.bottom - storedBounds.top > 1f &&
                    currentHolder.isAttached()
                ) {
                    Layout(
                        content = {
                            DesktopVerticalScrollbar(
                                state = currentHolder.adapter,
                                reverseLayout = currentHolder.reverseLayout
                            )
                        }
                    ) { measurables, constraints ->
                        val height = (storedBounds.bottom - storedBounds.top).roundToInt()
                        val width = (storedBounds.right - storedBounds.left)
                            .roundToInt()
                            .coerceAtLeast(0)
                        // Fixing min and max height makes the scrollbar span the full tracked
                        // height. Leaving the width open from 0 up to the tracked width lets the
                        // scrollbar choose its own narrower width.
                        val widthConstraints = Constraints(
                            minWidth = 0,
                            maxWidth = width,
                            minHeight = height,
                            maxHeight = height
                        )
                        val placeable = measurables.first().measure(widthConstraints)
                        val totalWidth = placeable.width

                        // For example, bounds with left 100, right 400, top 50 and bottom 650 give
                        // height 600 and a maximum width of 300. A scrollbar that measures 12 wide
                        // is then placed at x 388, y 50.
                        layout(constraints.maxWidth, constraints.maxHeight) {
                            // Align the scrollbar's right edge with the tracked bounds.
                            placeable.place(
                                storedBounds.right.roundToInt() - totalWidth,
                                storedBounds.top.roundToInt()
                            )
                        }
                    }
                }
            }
        }
    }
}

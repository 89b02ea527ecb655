package app.desktop

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Scrolls the content vertically with [scrollState] and registers it with [FocusManager]: the page
 * scrollbar is drawn over its bounds by [DesktopPageScrollbars], and the scroll keys move it while
 * it is under the pointer or the largest page that can move.
 */
@Composable
fun Modifier.scrollbarModifier(
    scrollState: ScrollState,
    reverseLayout: Boolean = false,
): Modifier {
    val scope = rememberCoroutineScope()
    val holder = remember(scrollState, reverseLayout) { ScrollbarHolder(scrollState, reverseLayout) }
    val controller = remember(scrollState, reverseLayout) {
        ScrollbarController(
            scrollState = scrollState,
            reverseLayout = reverseLayout,
            // A page is the visible height of the scrolled box.
            offsetProvider = { holder.stateFlow.value.height },
            // Home and End: true goes to the end, false to the start.
            dragCallback = { toEnd -> scrollState.animateScrollTo(if (toEnd) scrollState.maxValue else 0) },
        )
    }
    DisposableEffect(holder, controller) {
        controller.scope = scope
        FocusManager.stateFlow.add(holder)
        FocusManager.addTarget(controller)
        onDispose {
            FocusManager.removeTarget(controller)
            FocusManager.stateFlow.remove(holder)
            controller.scope = null
        }
    }
    return this
        .onGloballyPositioned { coordinates ->
            val bounds = coordinates.boundsInRoot()
            holder.node = coordinates.findRootCoordinates()
            holder.stateFlow.value = bounds
            controller.direction = bounds
        }
        .verticalScroll(scrollState, reverseScrolling = reverseLayout)
}

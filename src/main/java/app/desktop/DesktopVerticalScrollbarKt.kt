/*
 * Three overloads draw a desktop vertical scrollbar for a plain scroll, a lazy grid or a lazy
 * list. Each remembers an adapter for its state and passes it to VerticalScrollbar, so the bar
 * follows that container's scroll position.
 */
package app.desktop

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DesktopVerticalScrollbar(
    state: ScrollState,
    reverseLayout: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, then 3dp of padding is added on the left and right
    // before the bar fills the available height.
    VerticalScrollbar(
        adapter = rememberScrollbarAdapter(state),
        modifier = modifier.padding(horizontal = 3.dp).fillMaxHeight(),
        reverseLayout = reverseLayout,
    )
}

/**
 * Works like the ScrollState overload, but the adapter reads lazy grid item positions.
 */
@Composable
fun DesktopVerticalScrollbar(
    state: LazyGridState,
    reverseLayout: Boolean = false,
    modifier: Modifier = Modifier,
) {
    VerticalScrollbar(
        adapter = rememberScrollbarAdapter(state),
        modifier = modifier.padding(horizontal = 3.dp).fillMaxHeight(),
        reverseLayout = reverseLayout,
    )
}

/**
 * Works like the other overloads, but the adapter reads lazy list item positions.
 */
@Composable
fun DesktopVerticalScrollbar(
    state: LazyListState,
    reverseLayout: Boolean = false,
    modifier: Modifier = Modifier,
) {
    VerticalScrollbar(
        adapter = rememberScrollbarAdapter(state),
        modifier = modifier.padding(horizontal = 3.dp).fillMaxHeight(),
        reverseLayout = reverseLayout,
    )
}

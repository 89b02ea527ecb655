/*
 * Creates a PlaylistState once per composition; because remember has no keys, later initialPages
 * or initialIndex values are ignored.
 */
package app.reels

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberReelsState(
    initialPages: List<ReelPage> = emptyList(),
    initialIndex: Int = 0
): PlaylistState = remember {
    PlaylistState().apply {
        appendNewItems(initialPages)
        // With no items lastIndex is -1, and maxOf keeps the range at 0..0; with three items,
        // index 5 becomes 2.
        index = initialIndex.coerceIn(0, maxOf(0, items.lastIndex))
    }
}

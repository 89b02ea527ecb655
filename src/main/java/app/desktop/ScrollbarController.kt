/*
 * Wraps a scrollable state with a reverse-layout flag, and maps scroll directions and drag
 * notifications through that flag before they reach the state or the callback.
 */
package app.desktop

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope

internal class ScrollbarController(
    val scrollState: ScrollableState,
    private val reverseLayout: Boolean,
    private val offsetProvider: () -> Float,
    private val dragCallback: suspend (Boolean) -> Unit,
) {
    /**
     * Each read calls offsetProvider again, so the value is not cached.
     */
    val maxOffset: Float
        get() = offsetProvider()
    val isScrollable: Boolean
        get() = scrollState.canScrollForward || scrollState.canScrollBackward

    var scope: CoroutineScope? = null
    var direction: Rect = Rect.Zero
    var scrollSpeed = 1F

    /**
     * A positive directed diff checks canScrollForward, and zero or negative checks backward. For
     * example, diff 5 with reverseLayout becomes -5, so canScrollBackward is checked.
     */
    fun canScrollBy(diff: Int): Boolean =
        if (directed(diff) > 0) scrollState.canScrollForward else scrollState.canScrollBackward

    // Flips the direction when the layout is reversed.
    fun directed(diff: Int) = if (reverseLayout) -diff else diff

    /**
     * For reversed layouts the start flag is inverted before it reaches the callback.
     */
    suspend fun notifyDrag(start: Boolean) {
        dragCallback(if (reverseLayout) !start else start)
    }
}

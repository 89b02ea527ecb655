package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * startCoroutine suspends, so it must be called from a coroutine.
 */
internal class ScrollToBottomCoroutine(
    private val scrollState: LazyListState
) {
    // Scrolls the list back to its first item.
    suspend fun startCoroutine() {
        scrollState.scrollToItem(0)
    }
}

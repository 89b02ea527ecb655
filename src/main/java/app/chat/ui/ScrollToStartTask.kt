package app.chat.ui

import scroll.ListScrollState
import kotlinx.coroutines.CoroutineScope

private class ScrollToStartTask(private val scrollState: ListScrollState) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scrollState.scrollToItem(0)
    }
}

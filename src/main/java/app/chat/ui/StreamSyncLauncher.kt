package app.chat.ui

import scroll.ListScrollState
import kotlinx.coroutines.CoroutineScope

private class StreamSyncLauncher(private val scrollState: ListScrollState) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scrollState.scrollToIndex(0)
    }
}

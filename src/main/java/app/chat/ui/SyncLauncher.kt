package app.chat.ui

import scroll.ListScrollState
import kotlinx.coroutines.CoroutineScope

private class SyncLauncher(private val scrollState: ListScrollState) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scrollState.scrollToItem(0)
    }
}

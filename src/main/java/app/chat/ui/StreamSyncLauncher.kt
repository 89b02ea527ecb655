/*
 * A suspending task that moves the list straight to index 0 with no scroll animation.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

private class StreamSyncLauncher(private val scrollState: LazyListState) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scrollState.scrollToItem(0)
    }
}

/*
 * Sets a chat's muted flag in the store to the given value.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class SummaryFetcher(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val muted: Boolean,
    private val onResult: (String) -> Unit,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val msg = store.setMuted(summary.id, muted)
        // A null store result sends nothing to onResult.
        if (msg != null) onResult(msg)
    }
}

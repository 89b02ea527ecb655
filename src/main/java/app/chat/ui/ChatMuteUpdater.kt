/*
 * Runs as a coroutine block that calls store.setMuted with the summary's id and the muted value
 * fixed at construction, nothing else.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

private class ChatMuteUpdater(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val muted: Boolean,
) : suspend (CoroutineScope) -> Unit {
    suspend fun a(scope: CoroutineScope) {
        store.setMuted(summary.id, muted)
    }

    override suspend fun invoke(scope: CoroutineScope) = a(scope)
}

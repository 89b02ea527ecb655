/*
 * Blocks a chat's peer through the store and always passes a result text to onResult.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class BlockChatTask(
    private val onResult: (String) -> Unit,
    private val store: ChatStore,
    private val summary: ChatSummary,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // A null peerUserId throws here; a null store result becomes the chat name plus "blocked".
        val msg = store.setBlocked(summary.id, summary.peerUserId!!, true) ?: "${summary.name} blocked"
        onResult(msg)
    }
}

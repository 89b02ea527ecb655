/*
 * Blocks the chat's peer user through the store, then shows either the store's error text or a
 * confirmation naming the chat title as the manage note.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class BlockChatAction(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val setManageNote: (String) -> Unit,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        // Needs a peer user, because a null peerUserId throws here.
        val error =
            store.setBlocked(
                summary.chatId,
                summary.peerUserId!!,
                true,
            )
        setManageNote(error ?: "${summary.title} blocked")
    }
}

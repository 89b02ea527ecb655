/*
 * Flips a chat between archived and unarchived through the store, then posts either the store's
 * error or a message describing the move.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class ToggleArchiveChat(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val setManageNote: (String) -> Unit,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        val error =
            store.setArchived(
                summary,
                !summary.isArchived,
            )
        // summary still holds the state from before the toggle, so isArchived true means the chat
        // was just unarchived and "Moved back to your chats" is shown.
        setManageNote(
            error
                ?: if (summary.isArchived) {
                    "Moved back to your chats"
                } else {
                    "Chat archived"
                },
        )
    }
}

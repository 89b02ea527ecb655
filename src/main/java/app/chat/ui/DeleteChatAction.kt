/*
 * Clears or deletes a chat through the store, depending on deleteChat, and always posts exactly
 * one note: the store's error text, or a success message matching the chosen operation.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class DeleteChatAction(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val deleteChat: Boolean,
    private val setManageNote: (String) -> Unit,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        val error =
            store.clearChat(
                summary.chatId,
                deleteChat,
            )
        // A null result from clearChat counts as success.
        setManageNote(
            error
                ?: if (deleteChat) {
                    "Chat deleted"
                } else {
                    "Chat cleared"
                },
        )
    }
}

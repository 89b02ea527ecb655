/*
 * Toggles the chat's pinned state by sending the inverse of summary.isPinned to the store; only a
 * returned error is posted as the manage note.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class ToggleChatFlag(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val setManageNote: (String) -> Unit,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        val error =
            store.setPinned(
                summary.chatId,
                !summary.isPinned,
            )
        error?.let(setManageNote)
    }
}

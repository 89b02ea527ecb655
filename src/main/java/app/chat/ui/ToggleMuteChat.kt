/*
 * Toggles muting by sending the inverse of summary.isMuted to the store; a returned error is
 * posted as the manage note, and success posts nothing.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class ToggleMuteChat(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val setManageNote: (String) -> Unit,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        val error =
            store.setMuted(
                summary.chatId,
                !summary.isMuted,
            )
        error?.let(setManageNote)
    }
}

/*
 * Flips a chat's archived flag through the store and reports the result in a snackbar. If the
 * store returns a failure text, that text is shown in place of the success message.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class ArchiveChatTask(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) {
    suspend fun run() {
        val move = !summary.isArchived
        val failure = store.setArchived(summary, move)
        // The success text depends on summary.isArchived: true gives "Moved back to your chats"
        // and false gives "Chat archived".
        say(
            scope,
            snackbar,
            failure ?: if (summary.isArchived) {
                "Moved back to your chats"
            } else {
                "Chat archived"
            },
        )
    }
}

/*
 * Unblocks the chat's peer user through the store, then shows a message via say: the store's error
 * text if one came back, otherwise the summary title followed by "unblocked".
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class SendMessageCoroutine2(
    private val store: ChatStore,
    private val chatId: String,
    private val summary: ChatSummary,
    val scope: CoroutineScope,
    val snackbarState: SnackbarHostState
) {
    suspend fun startCoroutine() {

        // Throws before the store is called if summary.peerUserId is null.
        val error = store.setBlocked(
            chatId = chatId,
            userId = summary.peerUserId!!,
            blocked = false
        )
        // With a null error and the title Team, the text reads "Team unblocked".
        say(
            scope = scope,
            snackbar = snackbarState,
            toast = error ?: "${summary.title} unblocked"
        )
    }
}

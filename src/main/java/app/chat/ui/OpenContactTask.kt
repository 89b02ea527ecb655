/*
 * Asks the store to start a chat with the contact. On success it opens the chat by id and title.
 * On failure it shows the error message in a snackbar, or "Could not open the chat" if the message
 * is null.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class OpenContactTask(
    private val store: ChatStore,
    private val contact: ChatContact,
    private val onOpen: (String, String) -> Unit,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val label: MutableState<String?>,
) {
    suspend fun run() {
        store.startChat(contact.id).onSuccess { chat ->
            onOpen(chat.id, chat.title)
        }.onFailure { error ->
            say(
                scope,
                snackbar,
                error.message ?: "Could not open the chat",
            )
        }
        // This runs after either branch, so the label set by OpenContactAction goes back to null
        // whatever the outcome.
        label.value = null
    }
}

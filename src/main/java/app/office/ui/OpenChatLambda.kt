/*
 * Opens a chat with one contact through the store and reports the outcome. noteText holds the
 * contact id while openChat runs and is set back to null after the result is handled, whether it
 * succeeded or failed. Success clears draftText and passes the summary's id and title to onOpen,
 * while failure posts the error text.
 */
package app.office.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import app.chat.ui.say
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

private class OpenChatLambda(
    private val contact: ChatContact,
    private val store: OfficeChatStore,
    private val noteText: MutableState<String?>,
    private val onOpen: (String, String) -> Unit,
    private val draftText: MutableState<String?>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        noteText.value = contact.id
        store.openChat(contact.id).also { outcome ->
            outcome.onSuccess { summary: ChatSummary ->
                draftText.value = null
                onOpen(summary.id, summary.title)
            }
            // A failure that carries no message falls back to a fixed notice.
            outcome.onFailure {
                say(scope, snackbar, it.message ?: "Could not open the chat")
            }
        }
        noteText.value = null
    }
}

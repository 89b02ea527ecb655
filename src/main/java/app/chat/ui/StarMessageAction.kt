/*
 * Builds a suspend block that asks the store to set the entry's starred flag to the opposite of
 * message.starred, then reports either the returned error or a confirmation through say.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionNaming")
internal fun StarMessageAction(
    store: ChatStore,
    chatId: String,
    entry: ChatEntry,
    message: ChatMessage,
    scope: CoroutineScope,
    snackbarHost: SnackbarHostState,
): suspend CoroutineScope.() -> Unit = {
    val error = store.setStarred(chatId, entry, !message.starred)
    if (error != null) {
        // A non-null value from setStarred is shown as the snackbar text unchanged.
        say(scope, snackbarHost, error)
    } else {
        // Reads message.starred again after the call: "Starred" when it was false.
        say(scope, snackbarHost, if (message.starred) "Unstarred" else "Starred")
    }
    Unit
}

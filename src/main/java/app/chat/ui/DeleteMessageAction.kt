/*
 * Builds a suspend block that deletes one message from the given chat through the store and, when
 * the store returns a non-null value, shows it with say.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionNaming")
internal fun DeleteMessageAction(
    store: ChatStore,
    chatId: String,
    message: ChatMessage,
    scope: CoroutineScope,
    snackbarHost: SnackbarHostState,
): suspend CoroutineScope.() -> Unit = {
    store.deleteMessage(chatId, message.id)?.let { say(scope, snackbarHost, it) }
    Unit
}

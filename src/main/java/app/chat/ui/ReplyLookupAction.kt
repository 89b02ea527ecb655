/*
 * Builds a suspend block that calls pinMessage on the store for the chat, passing the message id,
 * or null when noTimestamp is true, and shows any non-null result with say.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionNaming")
internal fun ReplyLookupAction(
    store: ChatStore,
    chatId: String,
    noTimestamp: Boolean,
    message: ChatMessage,
    scope: CoroutineScope,
    snackbarHost: SnackbarHostState,
): suspend CoroutineScope.() -> Unit = {
    val timestamp = if (noTimestamp) null else message.id
    val reply = store.pinMessage(chatId, timestamp)
    reply?.let { say(scope, snackbarHost, it) }
    Unit
}

/*
 * Builds a suspend block that passes message.c() to store.i and handles the returned Result:
 * success records a SentMessageEvent and calls onSent, failure shows a toast.
 */
package app.chat.ui

import androidx.compose.material3.cw
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionNaming")
internal fun StartChatAction(
    store: ChatStore,
    message: ChatMessage,
    label: String,
    detail: String,
    onSent: (String, String) -> Unit,
    scope: CoroutineScope,
    snackbarHost: cw,
): suspend CoroutineScope.() -> Unit = {
    store.i(message.c())
        .onSuccess { link ->
            store.a(ChatStore.SentMessageEvent(link.a(), label, detail, message))
            // onSent gets link.a(), the same value the event holds, then link.c().
            onSent(link.a(), link.c())
        }
        .onFailure { error -> copiedToast(scope, snackbarHost, error.message ?: "You cannot message this person") }
    Unit
}

package app.chat.ui

import androidx.compose.material3.cw
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * The returned block runs later in a coroutine; with noTimestamp, null is passed instead of the
 * message timestamp.
 */
@Suppress("FunctionNaming")
internal fun ReplyLookupAction(
    store: ChatStore,
    chatId: String,
    noTimestamp: Boolean,
    message: ChatMessage,
    scope: CoroutineScope,
    snackbarHost: cw,
): suspend CoroutineScope.() -> Unit = {
    val timestamp = if (noTimestamp) null else message.b()
    val reply = store.a(chatId, timestamp)
    reply?.let { copiedToast(scope, snackbarHost, it) }
    Unit
}

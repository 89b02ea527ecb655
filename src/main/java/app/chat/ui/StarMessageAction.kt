package app.chat.ui

import androidx.compose.material3.cw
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
    snackbarHost: cw,
): suspend CoroutineScope.() -> Unit = {
    val error = store.a(chatId, entry, !message.n())
    if (error != null) {
        // A non-null result from the store is error text, shown instead of the status toast.
        copiedToast(scope, snackbarHost, error)
    } else {
        // Reads message.n() again after the call: "Starred" when it was false.
        copiedToast(scope, snackbarHost, if (message.n()) "Unstarred" else "Starred")
    }
    Unit
}

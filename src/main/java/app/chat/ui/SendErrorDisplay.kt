package app.chat.ui

import androidx.compose.material3.cw
import app.chat.ui.ChatThreadScreenKt.showCopiedToast
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/** Shows the error text the store returns for this entry, if any. */
private suspend fun resendWithNotice(store: ChatStore, threadId: String, entry: ChatEntry, scope: CoroutineScope, toast: cw) {
    // The entry is identified to the store by its message timestamp within this thread.
    val err = store.resendMessage(threadId, entry.message.timestamp)
    // A null result shows nothing.
    if (err != null) {
        showCopiedToast(scope, toast, err)
    }
}

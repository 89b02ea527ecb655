/*
 * Fetches one message of the current chat by timestamp and toasts any error text the store
 * returns.
 */
package app.chat.ui

import androidx.compose.material3.cw
import app.chat.ui.ChatThreadScreenKt.showCopiedToast
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/** Shows the error text the store returns, if any. */
private suspend fun fetchMessageWithNotice(store: ChatStore, currentChatId: String, timestamp: Long, scope: CoroutineScope, visibleToast: cw) {
    val error = store.fetchMessage(currentChatId, timestamp)
    // Null means no error, so nothing is shown.
    if (error != null) {
        showCopiedToast(scope, visibleToast, error)
    }
}

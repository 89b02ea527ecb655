/*
 * A no-argument callback bound to one entry; invoking it passes that entry, with the scope, store,
 * chat id and snackbar, to refreshChat and does nothing else itself.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class RetryRunnable(
    private val entry: ChatEntry,
    private val scope: CoroutineScope,
    private val store: ChatStore,
    private val chatId: String,
    private val snackbarState: SnackbarHostState
) : () -> Unit {
    fun retryMessage() {
        refreshChat(
            scope = scope,
            store = store,
            chatId = chatId,
            snackbarState = snackbarState,
            entry = entry
        )
    }

    override fun invoke() = retryMessage()
}

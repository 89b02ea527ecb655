/*
 * Packages refreshChatWithCallback for one chat as a () -> Unit callback, and each invocation
 * forwards the captured scope, store, chat id, callback, input state, snackbar host and entry
 * unchanged.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class SendAndNotifyAction(
    private val entry: ChatEntry,
    private val scope: CoroutineScope,
    private val store: ChatStore,
    private val chatId: String,
    private val callback: (String) -> Unit,
    private val input: MutableState<String>,
    private val host: SnackbarHostState,
) : () -> Unit {

    override fun invoke() = sendAndNotify()

    private fun sendAndNotify() {
        // The entry goes last here, after the snackbar host, not first as in the constructor.
        refreshChatWithCallback(
            scope, store, chatId, callback, input, host, entry,
        )
    }
}

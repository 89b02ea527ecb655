package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatScheduled
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the text held in state for the scheduled entry, passes a non-null
 * result to onResult, then refreshes the scheduled-messages list.
 */
class ChatSendCoroutine(
    private val store: ChatStore,
    private val scheduled: ChatScheduled,
    private val onResult: (String) -> Unit,
    private val state: MutableState<String>,
    private val key: String,
    private val list: MutableState<List<ChatScheduled>>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        // The text from state fills the second argument and the third stays null, the reverse of
        // ChatSendTextCoroutine.
        val f = store.editScheduled(scheduled.id, state.value, null)
        if (f != null) onResult(f)
        // The refresh runs even when the result is null.
        refreshScheduled(store, key, list)
    }
}

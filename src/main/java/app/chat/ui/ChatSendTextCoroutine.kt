package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatScheduled
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the given text as the third argument of [ChatStore.editScheduled], passes a
 * non-null result to onResult, then refreshes the scheduled-messages list.
 */
class ChatSendTextCoroutine(
    private val store: ChatStore,
    private val scheduled: ChatScheduled,
    private val text: String,
    private val onResult: (String) -> Unit,
    private val key: String,
    private val list: MutableState<List<ChatScheduled>>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        // The text goes in the third argument and the second stays null, the opposite slot from
        // ChatSendCoroutine.
        val f = store.editScheduled(scheduled.id, null, text)
        if (f != null) onResult(f)
        // The list is reloaded even when f is null.
        refreshScheduled(store, key, list)
    }
}

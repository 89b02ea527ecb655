package app.chat.ui

import X.aA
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
    private val state: aA<String>,
    private val key: String,
    private val list: aA<List<ChatScheduled>>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        // The text from state fills the second argument and the third stays null, the reverse of
        // ChatSendTextCoroutine.
        val f = store.a(scheduled.a(), MediaSegment.getName(state), null)
        if (f != null) onResult(f)
        // The refresh runs even when the result is null.
        MediaSegment.refreshScheduled(store, key, list)
    }
}

package app.chat.ui

import X.aA
import com.selvario.chat.ChatScheduled
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the given text as the third argument of [ChatStore.a], passes a
 * non-null result to onResult, then refreshes the scheduled-messages list.
 */
class ChatSendTextCoroutine(
    private val store: ChatStore,
    private val scheduled: ChatScheduled,
    private val text: String,
    private val onResult: (String) -> Unit,
    private val key: String,
    private val list: aA<List<ChatScheduled>>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        // The text goes in the third argument and the second stays null, the opposite slot from
        // ChatSendCoroutine.
        val f = store.a(scheduled.a(), null, text)
        if (f != null) onResult(f)
        // The list is reloaded even when f is null.
        MediaSegment.refreshScheduled(store, key, list)
    }
}

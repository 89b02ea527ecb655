package app.chat.ui

import X.aA
import com.selvario.chat.ChatScheduled
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * Calls [ChatStore.d] for the scheduled entry, passes a non-null result to
 * onResult, then refreshes the scheduled-messages list.
 */
class ChatFetchCoroutine(
    private val store: ChatStore,
    private val scheduled: ChatScheduled,
    private val onResult: (String) -> Unit,
    private val key: String,
    private val list: aA<List<ChatScheduled>>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        val f = store.d(scheduled.a())
        if (f != null) onResult(f)
        // Runs whether or not d returned a result, so the scheduled list is reloaded after every
        // call.
        MediaSegment.refreshScheduled(store, key, list)
    }
}

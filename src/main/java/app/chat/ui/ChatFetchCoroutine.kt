package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatScheduled
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * Calls [ChatStore.sendScheduledNow] for the scheduled entry, passes a non-null result to
 * onResult, then refreshes the scheduled-messages list.
 */
class ChatFetchCoroutine(
    private val store: ChatStore,
    private val scheduled: ChatScheduled,
    private val onResult: (String) -> Unit,
    private val key: String,
    private val list: MutableState<List<ChatScheduled>>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        val f = store.sendScheduledNow(scheduled.id)
        if (f != null) onResult(f)
        // Runs whether or not sendScheduledNow returned a result, so the scheduled list is reloaded after every
        // call.
        refreshScheduled(store, key, list)
    }
}

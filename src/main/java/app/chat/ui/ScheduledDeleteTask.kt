/*
 * Deletes one scheduled message through the store, then reloads the scheduled list for id into the
 * shared state.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatScheduled
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class ScheduledDeleteTask(
    private val store: ChatStore,
    private val scheduled: ChatScheduled,
    private val onResult: (String) -> Unit,
    private val id: String,
    private val state: MutableState<List<ChatScheduled>>,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val msg = store.deleteScheduled(scheduled.id)
        if (msg != null) onResult(msg)
        // The reload runs whether or not the store returned a message, so the state follows the
        // store.
        refreshScheduled(store, id, state)
    }
}

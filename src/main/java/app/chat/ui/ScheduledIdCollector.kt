package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatScheduled
import com.selvario.chat.ChatStore
import kotlinx.coroutines.flow.FlowCollector

/**
 * Watches one chat id; emissions for other ids are dropped without touching the store or state.
 */
internal class ScheduledIdCollector(
    private val id: String,
    private val store: ChatStore,
    private val state: MutableState<List<ChatScheduled>>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) = collectMatch(value)

    // Reloads the scheduled list only when the emitted id is the one this collector watches.
    private suspend fun collectMatch(value: String) {
        if (value == id) refreshScheduled(store, id, state)
    }
}

/*
 * Suspend callback that, if enabled at construction, syncs the chat store each time the lifecycle
 * reaches started, with a first-load update when needed.
 */
package app.home.graph

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConditionalChatStoreUpdate(
    private val spec: Lifecycle,
    private val enabled: Boolean,
    private val store: ChatStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (enabled) {
            // Suspends the caller until the lifecycle is destroyed, cancelling the block on stop
            // and rerunning it on each start.
            spec.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Runs the update alongside the sync only while the chat state is not loaded yet.
                if (store.stateFlow().value.isLoaded.not()) {
                    launch {
                        store.update()
                    }
                }
                store.sync()
            } }
    }
}

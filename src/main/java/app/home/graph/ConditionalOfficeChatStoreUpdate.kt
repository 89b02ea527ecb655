/*
 * Syncs the office chat store each time the lifecycle reaches started, with a concurrent refresh,
 * if the Compose enabled flag is true when invoked.
 */
package app.home.graph

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConditionalOfficeChatStoreUpdate(
    private val spec: Lifecycle,
    private val enabled: State<Boolean>,
    private val store: OfficeChatStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (enabled.value) {
            spec.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Launched as a child so the refresh runs alongside sync instead of waiting for
                // it.
                launch {
                    store.refresh()
                }
                store.sync()
            } }
    }
}

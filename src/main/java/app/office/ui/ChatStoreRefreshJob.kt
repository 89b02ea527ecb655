package app.office.ui

import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Optionally launches [OfficeChatStore.clear] in the given scope, then runs [OfficeChatStore.refresh].
 */
internal class ChatStoreRefreshJob(
    private val clear: Boolean,
    private val store: OfficeChatStore,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        if (clear) {
            // Waits for clear to finish before refresh below starts.
            scope.launch { store.clear() }.join()
        }
        store.refresh()
    }
}

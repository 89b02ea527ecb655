/*
 * Runs only the store's syncChats, without the loadCounts step that RefreshOfficeChatsLambda adds.
 */
package app.office.ui

import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

private class SyncOfficeChatsLambda(
    private val store: OfficeChatStore,
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        store.syncChats()
    }
}

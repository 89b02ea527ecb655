/*
 * Syncs the office chats, then loads counts. loadCounts starts only after syncChats returns, and
 * it is skipped if syncChats throws.
 */
package app.office.ui

import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

private class RefreshOfficeChatsLambda(
    private val store: OfficeChatStore,
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        store.syncChats()
        store.loadCounts()
    }
}

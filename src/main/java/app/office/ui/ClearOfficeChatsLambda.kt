/*
 * Clears the office store's chats when run as a suspend receiver lambda, and reports nothing back.
 */
package app.office.ui

import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

private class ClearOfficeChatsLambda(
    private val store: OfficeChatStore,
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        store.clearChats()
    }
}

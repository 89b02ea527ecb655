/*
 * Suspend callback on a coroutine scope that asks the chat store to refresh.
 */
package app.home.graph

import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class ChatStoreLoadLambda(
    private val store: ChatStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.refresh()
    }
}

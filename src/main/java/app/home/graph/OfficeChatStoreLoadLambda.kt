/*
 * Suspend callback on a coroutine scope that asks the office chat store to refresh.
 */
package app.home.graph

import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

internal class OfficeChatStoreLoadLambda(
    private val store: OfficeChatStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.refresh()
    }
}

/*
 * Holds the store and four state holders as a suspend function taking a CoroutineScope, so it can
 * serve as a coroutine body that loads a starred page.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatStore
import com.selvario.chat.StarredItem
import kotlinx.coroutines.CoroutineScope

internal class StarredSyncCoroutine(
    private val store: ChatStore,
    private val flag: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val items: MutableState<List<StarredItem>>,
    private val draft: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runSuspend(scope)
    }

    suspend fun runSuspend(scope: CoroutineScope) {
        // The scope argument is not used, and every run passes replace = false.
        loadStarredPageEntry(store, flag, query, items, draft, replace = false)
    }
}

/*
 * Runs loadStarredPageEntry with the store, the Compose states for loading, query, items and
 * error, and a true flag, so it can be invoked in the same way as the other chat actions.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatStore
import com.selvario.chat.StarredItem
import kotlinx.coroutines.CoroutineScope

internal class StarredItemsAction(
    private val store: ChatStore,
    private val loadingState: MutableState<Boolean>,
    private val queryState: MutableState<String>,
    private val itemsState: MutableState<List<StarredItem>>,
    private val errorState: MutableState<String>,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        loadStarredPageEntry(
            store,
            loadingState,
            queryState,
            itemsState,
            errorState,
            true,
        )
    }
}

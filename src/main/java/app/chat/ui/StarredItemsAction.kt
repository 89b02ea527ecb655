package app.chat.ui

import X.aA
import com.selvario.chat.ChatStore
import com.selvario.chat.StarredItem
import kotlinx.coroutines.CoroutineScope

internal class StarredItemsAction(
    private val store: ChatStore,
    private val loadingState: aA<Boolean>,
    private val queryState: aA<String>,
    private val itemsState: aA<List<StarredItem>>,
    private val errorState: aA<String>,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        // Every call reruns this with the same store and states, always passing true.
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

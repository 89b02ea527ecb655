/*
 * Hides a starred item from the shared list state at once, before the store is asked to unstar it
 * in a coroutine, so the list changes without waiting for the store's reply.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatStore
import com.selvario.chat.StarredItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoveStarredAction(
    private val item: StarredItem,
    private val scope: CoroutineScope,
    private val items: MutableState<List<StarredItem>>,
    private val store: ChatStore,
    private val onRestored: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        removeAndRestore()
    }

    // Removes the item at once; if the store answers with a string, the item goes back to its old place.
    fun removeAndRestore() {
        // The position is read before removal so the item can go back where it was; it is -1 if
        // the item was not in the list.
        val oldIndex = readStarredItems(items).indexOf(item)
        writeStarredItems(items, readStarredItems(items) - item)
        scope.launch {
            val lid = store.unstar(item.id(), item.info().time())
            // A null reply leaves the item removed.
            if (lid != null) {
                val updated = readStarredItems(items).toMutableList()
                // The list may have changed while the call was pending, so the index is clamped:
                // oldIndex 5 with 3 items inserts at 3, and -1 becomes 0.
                updated.add(oldIndex.coerceIn(0, updated.size), item)
                writeStarredItems(items, updated)
                onRestored(lid)
            }
        }
    }
}

/*
 * A suspending wrapper around store.refresh() that does the same as RefreshChatsTask.
 */
package app.chat.ui

import com.selvario.chat.ChatStore

internal class SyncChatsTask(
    private val store: ChatStore,
) {
    suspend fun run() {
        store.refresh()
    }
}

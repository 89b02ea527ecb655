/*
 * Runs store.refresh() as a suspend call, so it must start inside a coroutine.
 */
package app.chat.ui

import com.selvario.chat.ChatStore

internal class RefreshChatsTask(
    private val store: ChatStore,
) {
    suspend fun run() {
        store.refresh()
    }
}

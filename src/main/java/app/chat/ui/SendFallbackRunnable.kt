/*
 * When invoked, offers the entry to the thread's onFailedTap hook and persists it to the store
 * only when that hook returns false or is absent.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatEntry

internal class SendFallbackRunnable(
    private val threadExtras: ThreadExtras?,
    private val entry: ChatEntry,
    private val store: ChatStore,
    private val chatId: String,
) : () -> Unit {
    fun sendUnlessHandled() {
        val handled = threadExtras?.onFailedTap?.invoke(entry) ?: false
        if (!handled) {
            store.persistEntry(
                chatId = chatId,
                entry = entry
            )
        }
    }

    override fun invoke() {
        sendUnlessHandled()
    }
}

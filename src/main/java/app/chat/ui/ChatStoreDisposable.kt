/*
 * When disposed, it marks the chat store inactive by calling setActive(false).
 */
package app.chat.ui

import X.K_2
import com.selvario.chat.ChatStore

class ChatStoreDisposable(
    private val store: ChatStore,
) : K_2 {
    override fun dispose() {
        store.setActive(false)
    }
}

/*
 * Deactivates the store's tracker, then sets the store's text to an empty string when disposal
 * runs.
 */
package app.office.ui

import disposal.Disposable
import com.selvario.chat.office.OfficeChatStore

/**
 * Resets [OfficeChatStore] state when disposed.
 */
class ChatStoreDisposable(
    private val store: OfficeChatStore,
) : Disposable {

    override fun dispose() {
        store.tracker().setActive(false)
        store.setText("")
    }
}

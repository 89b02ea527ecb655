/*
 * Unlinks the chat from its partner, then reports the store's error text, or a confirmation when
 * no error comes back.
 */
package app.office.ui

import com.selvario.chat.office.OfficeChatStore

internal class UnlinkChatAction(
    private val callback: (String) -> Unit,
    private val store: OfficeChatStore,
    private val chatId: String,
    private val partnerId: String,
) {
    suspend operator fun invoke() {
        val linkError = store.unlinkChat(chatId, partnerId)
        val onResult = callback
        val message = linkError ?: "Unlinked: two chats again"
        onResult(message)
    }
}

/*
 * Packs a scope, two flags, the store, the chat and partner ids, the message list and the error
 * text, so that a later no-argument call hands them all to startChatSync.
 */
package app.office.ui

import X.aA
import com.selvario.chat.ChatMessage
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

private class ReloadChatsAction(
    private val scope: CoroutineScope,
    private val firstFlag: aA<Boolean>,
    private val secondFlag: aA<Boolean>,
    private val store: OfficeChatStore,
    private val chatId: String,
    private val partnerId: String,
    private val messages: aA<List<ChatMessage>>,
    private val errorText: aA<String?>,
) {
    operator fun invoke() {
        startChatSync(scope, firstFlag, secondFlag, store, chatId, partnerId, messages, errorText)
    }
}

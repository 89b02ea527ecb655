/*
 * Resend handler that asks the store to resend by the item's own id, not its question id.
 */
package app.chat.ui

import com.selvario.chat.ai.AiChatMessageItem
import com.selvario.chat.ai.AiStore

internal class ResendAction(
    private val store: AiStore,
    private val item: AiChatMessageItem
) : () -> Unit {
    override fun invoke() {
        store.resendMessage(item.id)
    }
}

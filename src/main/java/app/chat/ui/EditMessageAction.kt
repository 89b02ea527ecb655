/*
 * Edit handler that replaces the stored text of the item's question, addressed by the question's
 * id.
 */
package app.chat.ui

import com.selvario.chat.ai.AiChatMessageItem
import com.selvario.chat.ai.AiStore

internal class EditMessageAction(
    private val store: AiStore,
    private val item: AiChatMessageItem
) : (String) -> Unit {
    override fun invoke(text: String) {
        store.editMessage(item.question.id, text)
    }
}

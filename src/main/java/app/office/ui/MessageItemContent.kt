package app.office.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.chat.ui.BubbleRun
import app.chat.ui.chatBubble
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.office.OfficeChatStore

/** Draws the message at an index as a bubble, marked as own when it comes from the store's number. */
class MessageItemContent(
    private val messages: List<ChatMessage>,
    private val store: OfficeChatStore,
) {

    @Composable
    fun renderMessage(scope: LazyItemScope, index: Int) {
        // The index must lie within messages, or this throws.
        val message = messages[index]
        // Own when message.c() equals store.i().b(), which is also passed as the last argument.
        // Every callback here is empty.
        chatBubble(
            ChatEntry(message),
            message.c() == store.i().b(),
            BubbleRun(true, true),
            false,
            {},
            false,
            {},
            {},
            {},
            {},
            {},
            store.i().b(),
        )
    }
}

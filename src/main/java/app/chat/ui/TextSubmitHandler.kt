/*
 * Sends submitted text as a chat message, passing the captured message along, and then scrolls the
 * list to its first item.
 */
package app.chat.ui

import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class TextSubmitHandler(
    private val store: ChatStore,
    private val chatId: String,
    private val message: ChatMessage,
    private val scope: CoroutineScope,
    private val scrollState: LazyListState,
) : (String) -> Unit {
    override fun invoke(text: String) {
        store.sendMessage(chatId, text, message)
        // The scroll runs in a launched coroutine because scrollToItem suspends and invoke does
        // not.
        scope.launch { scrollState.scrollToItem(0) }
    }
}

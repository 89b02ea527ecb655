/*
 * Scrolls the thread to a message via observeChat only after the store confirms its timestamp is
 * within range; otherwise a toast explains why nothing scrolls.
 */
package app.chat.ui

import androidx.compose.material3.cw
import app.chat.ui.ChatThreadScreenKt.observeChat
import app.chat.ui.ChatThreadScreenKt.showCopiedToast
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import scroll.ScrollState
import state.LongStateRef
import state.State

/** Scroll to a message, or tell the user it is out of range. */
private suspend fun jumpToMessage(
    world: ChatStore,
    chatId: String,
    message: ChatMessage,
    entries: State<List<ChatEntry>>,
    scope: CoroutineScope,
    thread: ScrollState,
    lastLoadedAt: LongStateRef,
    visibleToast: cw,
) {
    if (!world.isWithinRange(chatId, message.timestamp)) {
        showCopiedToast(scope, visibleToast, "That message is too far up to show here.")
        return
    }
    // Waits 80 ms, then passes the message timestamp to observeChat with the entries, scroll state
    // and lastLoadedAt.
    delay(80)
    observeChat(entries, scope, thread, lastLoadedAt, visibleToast, message.timestamp)
}

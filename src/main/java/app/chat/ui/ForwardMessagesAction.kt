/*
 * Forwards the selected message ids of one entry through the store and reports the outcome as one
 * text. On success the text goes to onMessage and onFinished runs. On failure only onMessage runs,
 * with the error message or a fallback. sending is set back to false after either path.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary

private suspend fun forwardMessages(
    store: ChatStore,
    entry: ChatEntry,
    selected: SnapshotStateList<String>,
    summaries: List<ChatSummary>,
    sending: MutableState<Boolean>,
    onMessage: (String) -> Unit,
    onFinished: () -> Unit,
) {
    store.forwardMessages(entry, selected.toList())
        .onSuccess { items ->
            val notSent = items.filterNot { it.alreadySent }
            // Unsent items take priority over the success texts. Items not flagged alreadySent are
            // listed, joined by commas, with only the first one's reason; for example, three items
            // that were all sent give "Forwarded to 3 chats".
            val message = when {
                notSent.isNotEmpty() -> {
                    val targets = notSent.joinToString {
                        resolveChatName(summaries, it.chatId)
                    }
                    "Not sent to $targets: ${notSent.first().reason}"
                }
                items.size == 1 -> "Forwarded to ${resolveChatName(summaries, items[0].chatId)}"
                else -> "Forwarded to ${items.size} chats"
            }
            onMessage(message)
            onFinished()
        }
        .onFailure { onMessage(it.message ?: "Could not forward") }
    sending.value = false
}

private fun resolveChatName(summaries: List<ChatSummary>, chatId: String): String {
    return summaries.find { it.chatId == chatId }?.title.orEmpty()
}

/*
 * Adds or removes a chat id in the forward selection, capped at five. Deselecting always works,
 * and an add at the cap only reports the limit through onLimitReached.
 */
package app.chat.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selvario.chat.ChatSummary

private fun toggleChatSelection(
    selected: SnapshotStateList<String>,
    summary: ChatSummary,
    isSelected: Boolean,
    onLimitReached: (String) -> Unit,
) {
    if (isSelected) {
        selected.remove(summary.chatId)
    } else if (selected.size >= 5) {
        onLimitReached("Forward to at most 5 chats at a time")
    } else {
        selected.add(summary.chatId)
    }
}

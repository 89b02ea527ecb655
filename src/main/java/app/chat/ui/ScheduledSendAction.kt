package app.chat.ui

import androidx.compose.material3.cw
import app.chat.ui.ChatThreadScreenKt.getCurrentChat
import app.chat.ui.ChatThreadScreenKt.setActiveChat
import app.chat.ui.ChatThreadScreenKt.setDraft
import app.chat.ui.ChatThreadScreenKt.setMemberCount
import app.chat.ui.ChatThreadScreenKt.showCopiedToast
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import state.MutableIntState
import state.MutableState

/** Schedule the draft; on success clear it and the reply target and refresh the scheduled count. */
private suspend fun scheduleDraft(
    world: ChatStore,
    chatId: String,
    text: String,
    sendAt: String,
    activeChat: MutableState<ChatEntry?>,
    scope: CoroutineScope,
    visibleToast: cw,
    draft: MutableState<String>,
    scheduledCount: MutableIntState,
) {
    val target = getCurrentChat(activeChat)
    // A timestamp of 0 is not passed as a reply target.
    val replyTo = target?.message?.timestamp?.takeIf { it > 0L }
    // replyTo is null when there is no active chat, no message, or a timestamp of 0 or less.
    val error = world.scheduleMessage(chatId, text, sendAt, replyTo)
    // On error, the draft and reply target stay as they were.
    if (error != null) {
        showCopiedToast(scope, visibleToast, error)
        return
    }
    // Draft and reply target are cleared only after scheduling succeeded.
    setDraft(draft, "")
    setActiveChat(activeChat, null)
    // The count is re-read from the store's list, not incremented locally.
    setMemberCount(scheduledCount, world.listScheduled(chatId).size)
    showCopiedToast(scope, visibleToast, "Scheduled for ${DateFormatter.formatRelativeDay(sendAt)}")
}

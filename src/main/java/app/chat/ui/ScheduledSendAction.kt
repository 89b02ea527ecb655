package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Schedule the draft; on success clear it and the reply target and refresh the scheduled count. */
internal suspend fun scheduleDraft(
    world: ChatStore,
    chatId: String,
    text: String,
    sendAt: String,
    activeChat: MutableState<ChatEntry?>,
    scope: CoroutineScope,
    visibleToast: SnackbarHostState,
    draft: MutableState<String>,
    scheduledCount: MutableIntState,
) {
    val target = activeChat.value
    // A message id of 0 is not passed as a reply target.
    val replyTo = target?.message?.id?.takeIf { it > 0L }
    // replyTo is null when there is no active chat, no message, or an id of 0 or less.
    val error = world.scheduleMessage(chatId, text, sendAt, replyTo)
    // On error, the draft and reply target stay as they were.
    if (error != null) {
        say(scope, visibleToast, error)
        return
    }
    // Draft and reply target are cleared only after scheduling succeeded.
    draft.value = ""
    setActiveChat(activeChat, null)
    // The count is re-read from the store's list, not incremented locally.
    scheduledCount.intValue = world.listScheduled(chatId).size
    say(scope, visibleToast, "Scheduled for ${DateFormatter.formatRelativeDay(sendAt)}")
}

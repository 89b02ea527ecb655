package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.selvario.chat.ChatSummary

// Item content for one chat row; the row's placement is animated with the default specs.
fun ChatListItemContent(
    items: List<ChatSummary>,
    query: String,
    onSelect: (String, ChatSummary) -> Unit,
    timestampState: State<Map<String, Long?>>,
    selectedKey: MutableState<String?>,
    labelsState: State<Map<String, String?>>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val chat = items[index]
    val latestTimestamp = timestampState.value[chat.key]
    val hasMessages = (latestTimestamp ?: 0L) > 0L
    val isSelected = selectedKey.value == chat.key
    val draftPreview = labelsState.value[chat.key]
    chatRow(
        chat = chat,
        query = query,
        hasMessages = hasMessages,
        modifier = Modifier.animateItem(),
        isSelected = isSelected,
        draftPreview = draftPreview,
        onTap = {
            selectedKey.value = null
            onSelect(chat.key, chat)
        },
        onLongPress = { selectedKey.value = chat.key }
    )
}

package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.selvario.chat.ChatSummary

// Item content for one chat row; the row's placement is animated with the default specs.
fun PlainChatItemContent(
    items: List<ChatSummary>,
    query: String,
    onSelect: (String, ChatSummary) -> Unit,
    timestampState: State<Map<String, Long?>>,
    selectedKey: MutableState<String?>,
    labelsState: State<Map<String, String?>>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val summary = items[index]
    val timestamp = timestampState.value[summary.key]
    val isRecentlyActive = (timestamp ?: 0L) > 0L
    val modifier = Modifier.animateItem()
    val isSelected = selectedKey.value == summary.key
    val draftPreview = labelsState.value[summary.key]
    chatRow(
        chat = summary,
        query = query,
        hasMessages = isRecentlyActive,
        modifier = modifier,
        isSelected = isSelected,
        draftPreview = draftPreview,
        onTap = {
            selectedKey.value = null
            onSelect(summary.key, summary)
        },
        onLongPress = { selectedKey.value = summary.key }
    )
}

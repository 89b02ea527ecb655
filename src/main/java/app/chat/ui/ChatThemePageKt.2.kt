package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatItem

// Content of the theme preview: a rounded card showing the theme background
// with a "Today" label and sample messages anchored to the bottom.
@Composable
private fun themePreviewContent(
    modifier: Modifier,
    config: ChatThemeConfig,
    messages: List<ChatEntry>,
    currentUserId: String
) {
    // Clipping comes before the background so the fill is drawn inside the 20dp rounded corners;
    // in the other order the square fill would show past them.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.colorScheme.J())
    ) {
        // Box stacks children in call order, so the theme background is drawn first and the
        // message column sits on top of it.
        themeBackground(config)
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 10.dp)
        ) {
            sectionLabel("Today")
            // Every callback passed here is a no-op, so the preview cards display messages without
            // acting on any event.
            messages.forEachIndexed { index, message ->
                showChatCard(
                    message,
                    message.sender.id == currentUserId,
                    BubbleRun(true, true),
                    index == 1,
                    { _: String -> },
                    false,
                    {},
                    {},
                    {},
                    { _: Long -> },
                    { _: String -> },
                    currentUserId
                )
            }
        }
    }
}

// Forwards the chosen item's id to the selection callback.
private fun invokeSelection(callback: (String) -> Unit, item: ChatItem) {
    callback(item.id)
}

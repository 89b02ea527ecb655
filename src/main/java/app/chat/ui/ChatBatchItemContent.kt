/*
 * Draws one square grid cell for a chat message chosen by index from a fixed list. The cell shows
 * a cropped preview of the media. A tap passes the media URL to onVideo for video messages or to
 * onOther for any other type.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.selvario.chat.ChatMessage

class ChatBatchItemContent(
    private val messages: List<ChatMessage>,
    private val onVideo: (String) -> Unit,
    private val onOther: (String) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyGridItemScope, index: Int) {
        // The grid index must lie within messages, or this lookup throws.
        val msg = messages[index]
        Box(
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.surface)
                .clickable {
                    // Tapping a message that has no media or no URL does nothing.
                    val url = msg.media?.url ?: return@clickable
                    // Only the exact type "video" goes to onVideo; any other type, including null,
                    // goes to onOther.
                    if (msg.type == "video") onVideo(url) else onOther(url)
                },
            contentAlignment = Alignment.Center,
        ) {
            // Videos show their thumbnail with a play icon on top; other media show the file itself.
            val display = if (msg.type == "video") msg.media?.thumbnail else msg.media?.url
            // With no preview source, the cell shows only the surface colour, plus the play icon
            // for videos.
            if (display != null) AsyncImage(display, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
            if (msg.type == "video") Icon(Icons.Filled.PlayArrow, null, tint = Color.White)
        }
    }
}

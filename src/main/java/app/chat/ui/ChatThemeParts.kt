package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import androidx.compose.ui.unit.dp
import com.selvario.chat.ThemePick
import java.io.File

/** The bubble colours and the wallpaper of a theme preview, as the page's previews hand them down. */
val LocalChatMyBubble = compositionLocalOf<Color?> { null }
val LocalChatOtherBubble = compositionLocalOf<Color?> { null }
val LocalChatMyBubbleText = compositionLocalOf<Color?> { null }
val LocalChatOtherBubbleText = compositionLocalOf<Color?> { null }
val LocalChatBackgroundColor = compositionLocalOf<Color?> { null }
val LocalChatWallPaperFile = compositionLocalOf<File?> { null }

/** The theme page's preview of [pick]: its wallpaper with a short conversation, dark when [dark]. */
@Composable
internal fun ThemeCard(env: ChatThemeSettings2, pick: ThemePick, dark: Boolean, modifier: Modifier) {
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        val look = lookOf(pick, env)
        Box(modifier.clip(RoundedCornerShape(20.dp)).background(MaterialTheme.colorScheme.surfaceContainer)) {
            ChatWallpaper(look)
            ThemePreview(look, Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(vertical = 10.dp))
        }
    }
}

/** The wallpaper of [s] behind the content of a theme tile. */
@Composable
internal fun PhoneSkinSafe2(s: ChatThemeConfig?, content: @Composable BoxScope.() -> Unit) {
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        ChatWallpaper(s)
        content()
    }
}

/** One small bubble of the theme tiles, with the sender's [name] over the text of others. */
@Composable
internal fun BubbleRow(isMine: Boolean, name: String? = null, text: String) {
    renderChatBubbleBuilder(isMine, consecutive = false) {
        bubbleContent(tick = isMine) { color ->
            Column {
                if (name != null) Text(name, style = MaterialTheme.typography.labelSmall, color = color)
                Text(text, style = MaterialTheme.typography.bodySmall, color = color)
            }
        }
    }
}

/** What the content of a tile's bubble knows: whether it is the user's own. */
internal class ChatBubbleBuilder(val isMine: Boolean)

/**
 * A bubble of the theme tiles in the chat look's colours: the own ones on the right in the look's
 * bubble gradient, the others on the left; the first of a run gets a pointed corner.
 */
@Composable
internal fun renderChatBubbleBuilder(isMine: Boolean, consecutive: Boolean, content: @Composable ChatBubbleBuilder.() -> Unit) {
    val look = lookProvider.current
    val corner = if (consecutive) 10.dp else 2.dp
    val shape = if (isMine) RoundedCornerShape(10.dp, corner, 10.dp, 10.dp) else RoundedCornerShape(corner, 10.dp, 10.dp, 10.dp)
    val fill = look?.gradient?.takeIf { isMine }?.let { Modifier.background(it, shape) }
        ?: Modifier.background(if (isMine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHighest, shape)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start) {
        Box(Modifier.then(fill).padding(horizontal = 8.dp, vertical = 4.dp)) { ChatBubbleBuilder(isMine).content() }
    }
}

/** The content of a tile's bubble in its text colour, with a sent tick when [tick]. */
@Composable
internal fun ChatBubbleBuilder.bubbleContent(tick: Boolean, content: @Composable (Color) -> Unit) {
    val look = lookProvider.current
    val color = if (isMine) look?.onBackgroundColor ?: if (look?.gradient != null) Color.White else MaterialTheme.colorScheme.onPrimaryContainer
    else MaterialTheme.colorScheme.onSurface
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        content(color)
        if (tick) Icon(Icons.Filled.Done, contentDescription = null, Modifier.size(10.dp), tint = color)
    }
}

/** The picked photo of a "photo" wallpaper, as the theme page shows it under the wallpaper row. */
@Composable
internal fun PhotoWallpaperPreview(pick: ThemePick) {
    val store = chatStore()
    AsyncImage(
        pick.wallpaperPath?.let { store.wallpaperPath(it) }, null,
        Modifier.padding(horizontal = 20.dp).fillMaxWidth().height(120.dp).clip(RoundedCornerShape(12.dp)),
        contentScale = ContentScale.Crop,
    )
}

/** The messages' area of a thread in [look]: its colours and, under the content, its wallpaper. */
@Composable
internal fun ChatLookBox(look: ChatThemeConfig?, modifier: Modifier, content: @Composable BoxScope.() -> Unit) {
    ProvideChatLook(look) {
        Box(modifier) {
            ChatWallpaper(look)
            content()
        }
    }
}

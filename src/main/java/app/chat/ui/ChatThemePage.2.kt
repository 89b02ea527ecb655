package app.chat.ui

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.chat.ThemeChoice
import com.selvario.chat.ThemePick
import java.io.File

@Composable
private fun Preview(
    pick: ThemePick,
    settings: ChatThemeSettings2,
    bg: Color?,
    selected: Boolean,
    wallerFile: File?,
) {
    val config = lookOf(pick, settings)
    val accent by animateColorAsState(
        if (selected) MaterialTheme.colorScheme.primary else Color.Transparent,
        tween(160), label = "ring",
    )

    // A missing color stays null here. Nothing falls back at this point.
    CompositionLocalProvider(
        LocalChatMyBubble provides config.myDefault?.let { Color(it) }.also { Log.e("ChatThemePage", "Preview: $it") },
        LocalChatOtherBubble provides config.otherDefault?.let { Color(it) }.also { Log.e("ChatThemePage", "Preview: $it") },
        LocalChatMyBubbleText provides config.myBubbleText?.let { Color(it) }.also { Log.e("ChatThemePage", "Preview: $it") },
        LocalChatOtherBubbleText provides config.otherBubbleText?.let { Color(it) }.also { Log.e("ChatThemePage", "Preview: $it") },
        LocalChatBackgroundColor provides bg,
        LocalChatWallPaperFile provides wallerFile,
    ) {
            Column(Modifier.padding(horizontal = 9.dp, vertical = 8.dp)) {
                BubbleRow(isMine = false, name = "Dana", text = "Sunset by the bay?")
                Spacer(Modifier.height(6.dp))
                BubbleRow(isMine = true, text = "Perfect. Bring snacks.")
                Spacer(Modifier.height(6.dp))
                BubbleRow(isMine = false, name = "Dana", text = "Already ✨")
            }
    }
}

@Composable
private fun PhoneSkin(
    modifier: Modifier,
    accent: Color,
    hasCustomWall: Boolean,
    content: @Composable () -> Unit,
) {
    // The shadow comes before the clip and uses clip = false, so it is drawn outside the rounded
    // outline. The caller's modifier is applied last, so its size and padding land inside the
    // clipped frame.
    Box(
        modifier = Modifier
            .shadow(9.dp, RoundedCornerShape(16.dp), clip = false)
            .background(Color(0xFF07070C), RoundedCornerShape(16.dp))
            .border(1.5.dp, accent, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .clipToBounds()
            .then(modifier),
        contentAlignment = Alignment.Center,
        propagateMinConstraints = true,
    ) {
        content()
    }
}

@Composable
fun ThemeGrid(
    env: ChatThemeSettings2,
    choices: List<ThemeChoice>,
    selected: String,
    onPick: (String) -> Unit,
) {
    Column(
        Modifier.padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Rows hold at most three choices, so 3 - row.size below is 0 to 2. Empty choices produce
        // no rows.
        choices.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { choice ->
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .clickable { onPick(choice.id) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        MiniChat(
                            env,
                            ThemePick(choice.id),
                            selected == choice.id,
                            Modifier.fillMaxWidth().aspectRatio(0.8f),
                        )
                        Text(
                            choice.label,
                            modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                // fill up a short last row so every tile keeps the same width
                repeat(3 - row.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
fun MiniChat(
    env: ChatThemeSettings2,
    pick: ThemePick,
    selected: Boolean,
    modifier: Modifier,
    bubbles: Boolean = true
) {
    // The same config feeds both the providers and the content, so the bubble colors and the skin
    // agree.
    val s = lookOf(pick, env)

    // animated frame color around the mini chat
    val accent by animateColorAsState(
        targetValue = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent,
        animationSpec = tween(160), label = "ring"
    )

    provideChatLook(s) {
        MiniChatContent(
            modifier = modifier,
            accent = accent,
            s = s,
            showBubbles = bubbles,
            selected = selected
        )
    }
}

@Composable
private fun MiniChatContent(
    modifier: Modifier,
    accent: Color,
    s: ChatThemeConfig,
    showBubbles: Boolean,
    selected: Boolean
) {
    // The layer clip is placed before border, so the border is drawn inside the layer and is cut
    // to the same 12dp corners.
    Box(
        modifier = modifier
            .graphicsLayer {
                clip = true
                shape = RoundedCornerShape(12.dp)
            }
            .border(1.5.dp, color = accent, RoundedCornerShape(12.dp))
            .clipToBounds()
    ) {
        PhoneSkinSafe2(s = s) {
            Column(
                Modifier.padding(2.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BubbleRow(isMine = false, text = "Hi")
                BubbleRow(isMine = true, text = "Yo")
                renderChatBubbleBuilder(isMine = true, consecutive = false) {
                    bubbleContent(tick = false) { textColor ->
                        Text(
                            "How are you? I am fine",
                            style = MaterialTheme.typography.bodyMedium,
                            color = textColor
                        )
                    }
                }
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(12.dp)
                )
            }
        }

        // This is drawn after the skin, so it covers the whole tile with the accent. Its 140ms
        // fade runs alongside the 160ms color animation, so the tint settles toward primary as it
        // appears.
        AnimatedVisibility(
            visible = selected,
            enter = fadeIn(tween(140)),
            exit = fadeOut(tween(120)),
        ) {
            // matchParentSize fills the Box without changing how the Box is measured.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(accent)
            )
        }
    }
}

/*
 * Holds the optional pieces a chat screen can be customised with: composable content for the top
 * bar, composer, bubbles and pages, plus callbacks for sending, taps and routing. Every member has
 * a default that draws nothing or returns empty, null or false, so callers set only what they
 * need.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import com.selvario.chat.ChatEntry
import androidx.compose.foundation.layout.RowScope

/**
 * messageActions is asked once per ChatEntry, and its default yields no actions.
 */
class ChatSlots(
    val topActions: @Composable RowScope.() -> Unit = {},
    val underTopBar: @Composable () -> Unit = {},
    val aboveComposer: @Composable (mimeKey: String, onAttach: (mimeKey: String) -> Unit) -> Unit = { _, _ -> },
    val underBubble: @Composable (ChatEntry, isMine: Boolean, chainBelow: Boolean) -> Unit = { _, _, _ -> },
    val messageActions: (ChatEntry) -> List<MessageAction> = { emptyList() },
    val route: () -> String? = { null },
    val onSent: () -> Unit = {},
    val onFailedTap: (ChatEntry) -> Boolean = { false },
    val onTitle: (() -> Unit)? = null, // null = no title tap handler
    val pages: @Composable (onEntry: (String) -> Unit) -> Unit = {},
    )

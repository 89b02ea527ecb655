/*
 * Holds fixed chat screen UI pieces as composable lambda values: a typing label, icons, button
 * texts, a dialog title and a loading row. As vals of an object, each is created once, and every
 * caller gets the same instance. The receiver types (AnimatedContentScope, RowScope,
 * LazyItemScope) limit where each can be passed as content.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.filled.AutoAwesome

internal object AiChatComposables {
    /**
     * The Boolean sets both text and color: true shows "typing…" in the primary color, and false
     * shows "AI assistant" in onSurfaceVariant. The AnimatedContentScope receiver makes it usable
     * as AnimatedContent content, where the Boolean is the target state.
     */
    val labelLambda: @Composable AnimatedContentScope.(Boolean) -> Unit = { typing ->
        Text(
            if (typing) "typing…" else "AI assistant",
            style = MaterialTheme.typography.bodySmall,
            color = if (typing) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    val backIconLambda: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
    val moreOptionsIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, "More options")
    }
    val newChatLambda: @Composable () -> Unit = { Text("New chat") }
    /**
     * A null content description makes accessibility services treat this icon as decorative.
     */
    val moreIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.AutoAwesome, null)
    }
    val tryAgainLambda: @Composable RowScope.() -> Unit = { Text("Try again") }
    /**
     * A full-width box with 12 dp padding centers a 22 dp spinner.
     */
    val boxContentLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp) }
    }
    /**
     * It has the same text as newChatLambda, but its RowScope receiver lets it fill button content
     * slots.
     */
    val newChatButtonLambda: @Composable RowScope.() -> Unit = { Text("New chat") }
    val cancelLambda: @Composable RowScope.() -> Unit = { Text("Cancel") }
    val startNewChatLambda: @Composable () -> Unit = { Text("Start a new chat?") }
}

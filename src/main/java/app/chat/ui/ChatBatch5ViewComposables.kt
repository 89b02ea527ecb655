/*
 * Keeps fixed Compose content for chat search and delivery screens. Each entry is an object-level
 * value, built once and shared by every caller instead of being recreated per composition.
 */
package app.chat.ui

import P.H
import P.bB_2
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ChatBatch5ViewComposables {
    val searchChatsLabel: @Composable () -> Unit = @Composable { Text("Search chats") }
    /**
     * Null contentDescription marks the icon decorative; chatIconAlt has the same body.
     */
    val chatIcon: @Composable () -> Unit = @Composable { Icon(bB_2.a(K.a.d_2.a), null) }
    /**
     * Fixed at 16dp and announced as Remove; clearIcon uses the same source at default size.
     */
    val removeIcon: @Composable () -> Unit = @Composable { Icon(H.a(K.a.d_2.a), "Remove", Modifier.size(16.dp)) }
    /**
     * LazyItemScope receivers limit these note rows to use inside a lazy list item.
     */
    val noChatsMatchText: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("No chats match", modifier = Modifier.padding(20.dp), color = MaterialTheme.colorScheme.s())
    }
    val deliveredText: @Composable LazyItemScope.() -> Unit = @Composable {
        ChatBatchViews.showColoredNote("Delivered", MaterialTheme.colorScheme.s())
    }
    val notDeliveredText: @Composable LazyItemScope.() -> Unit = @Composable {
        ChatBatchViews.showNote("Not delivered yet")
    }
    val retentionNoteText: @Composable LazyItemScope.() -> Unit = @Composable {
        ChatBatchViews.showNote("Times are kept for 30 days.")
    }
    val chatIconAlt: @Composable () -> Unit = @Composable { Icon(bB_2.a(K.a.d_2.a), null) }
    val clearIcon: @Composable () -> Unit = @Composable { Icon(H.a(K.a.d_2.a), "Clear") }
    /**
     * RowScope receiver lets this fill Row-scoped slots such as button content.
     */
    val olderResultsText: @Composable RowScope.() -> Unit = @Composable { Text("Older results") }
}

/*
 * Holds ready-made Compose lambdas for a chat list screen: short labels, icons, empty-state
 * messages, loading spinners and a small check badge. Each one is a val on an object, so callers
 * pass the same lambda instance on every recomposition rather than building a new one. The
 * receiver type limits where each can go: AnimatedVisibilityScope ones are AnimatedVisibility
 * content, LazyItemScope ones are lazy list item content, and RowScope ones fill row slots such as
 * button content. No state is shared, and all strings are fixed English text.
 */
package app.chat.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape

internal object ChatListComposables {

    /**
     * The AnimatedVisibilityScope receiver is only needed to match the AnimatedVisibility content
     * slot; the text never uses the scope.
     */
    val connectingText: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text("Connecting…", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    /**
     * Has a contentDescription so screen readers can announce it when it stands alone as an
     * action.
     */
    val starredMessagesIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Star, contentDescription = "Starred messages")
    }

    val moreOptionsIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, contentDescription = "More options")
    }

    val chatThemeText: @Composable () -> Unit = { Text("Chat theme") }

    /**
     * A null contentDescription marks the icon as decorative to accessibility services, so it
     * suits places where a text label next to it already names the action.
     */
    val chatThemeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Palette, contentDescription = null)
    }

    val starredMessagesText: @Composable () -> Unit = { Text("Starred messages") }

    /**
     * Same star as starredMessagesIcon, but decorative (null description) where a label beside it
     * does the naming.
     */
    val starredIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Star, contentDescription = null)
    }

    val newChatIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = "New chat")
    }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * Meant as a lazy list item body; the 24dp padding applies on all sides of the text.
     */
    val noArchivedChatsText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "No archived chats. Hold a chat to archive it.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(24.dp),
        )
    }

    /**
     * Shows a centred 24dp spinner with a 2dp stroke in a full-width box padded by 16dp, so the
     * row is about 24 + 16 + 16 = 56dp tall.
     */
    val avatarBox: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    }

    val peopleText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "People",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
        )
    }

    val emptyChatsText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Your own chats show here. Tap the pencil to start one.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth().padding(24.dp),
        )
    }

    val emptyAskText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Ask a special guest anything, or tap the pencil to message your teachers.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth().padding(24.dp),
        )
    }

    /**
     * Same layout as avatarBox, so either instance gives the same 56dp spinner row.
     */
    val emptyIconBox: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    }

    // Small round badge: a surface-coloured ring around a primary-coloured dot with an icon.
    val chatAvatarBox: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            Modifier
                .size(20.dp)
                .background(MaterialTheme.colorScheme.surface, CircleShape)
                .padding(2.dp)
                .background(MaterialTheme.colorScheme.primary, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Modifier order sets the sizes: the first background paints the full 20dp circle,
            // padding(2dp) then shrinks it, and the second background paints a 16dp dot. That
            // leaves (16 − 13) / 2 = 1.5dp around the 13dp check.
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }

    /**
     * The RowScope receiver matches slots such as Button content, which lays out its children in a
     * row.
     */
    val tryAgainText: @Composable RowScope.() -> Unit = { Text("Try again") }

    val startChatText: @Composable RowScope.() -> Unit = { Text("Start a chat") }

    val searchText: @Composable () -> Unit = { Text("Search") }

    /**
     * Decorative icon (null description), suited to sit beside searchText.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = null)
    }

    /**
     * Unlike searchIcon, it carries a description so screen readers can announce the clear action.
     */
    val clearSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Clear search")
    }
}

/*
 * Holds fixed Compose content (labels, notes, icons, a logo, message bubbles and a loading row) as
 * lambda vals of one object, so each is built once and every caller shares that instance. RowScope
 * lambdas suit Row-based slots such as button bodies, the LazyItemScope one suits a lazy list
 * item, and plain ones suit any slot. None keeps state; they read only their arguments and the
 * theme.
 */
package app.office.ui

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

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LinkOff
import app.progress.CircularProgressIndicator
import com.selvario.chat.ChatEntry

/**
 * Shared composable lambdas used by the OfficeWhatsApp screens.
 */
internal object OfficeWhatsAppSingletons {
    /** The object itself, under the name the decompiled callers reach it by. */
    val instance: OfficeWhatsAppSingletons get() = this

    /**
     * Draws nothing and never calls the callback it receives.
     */
    val composableWithCallback: @Composable (() -> Unit) -> Unit = {
    }

    val placeholderContent: @Composable () -> Unit = @Composable {
    }

    /**
     * Ignores both arguments and emits no UI.
     */
    val messageItemPreview: @Composable (ChatEntry, Boolean) -> Unit = { _, _ ->
    }

    /**
     * All three arguments are ignored, so no field appears and neither callback fires.
     */
    val textFieldContent: @Composable (String?, (String) -> Unit, (String) -> Unit) -> Unit = { _, _, _ ->
    }

    /**
     * Passes the flag to MessageBubble unchanged. theirMessageItem has the same body, so both draw
     * the same bubble for the same entry and flag.
     */
    val ownMessageItem: @Composable (ChatEntry, Boolean) -> Unit = { item, mine ->
        MessageBubble(item.message, mine)
    }

    val spacer: @Composable () -> Unit = @Composable {
        // Draws the WhatsApp logo at 20 dp rather than empty space.
        WhatsAppLogo(20.dp)
    }

    val earlierMessagesLabel: @Composable () -> Unit = @Composable {
        Text("Earlier WhatsApp messages")
    }

    val appIcon: @Composable () -> Unit = @Composable {
        // The content description is null, so accessibility services get no label for this icon.
        Icon(Icons.Filled.History, null)
    }

    val unlinkNumberText: @Composable () -> Unit = @Composable {
        Text("Unlink this number")
    }

    val unlinkIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Filled.LinkOff, null)
    }

    val theirMessageItem: @Composable (ChatEntry, Boolean) -> Unit = { item, mine ->
        MessageBubble(item.message, mine)
    }

    val olderMessagesLabel: @Composable RowScope.() -> Unit = {
        Text("Older messages")
    }

    // Centered loading indicator shown as a list item
    val contactBox: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            // The 20 dp size and 2 dp stroke keep the spinner small inside the box's 16 dp
            // padding.
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }

    val linkLabel: @Composable RowScope.() -> Unit = {
        Text("Link")
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val theirMessagesNote: @Composable () -> Unit = @Composable {
        Text("Their WhatsApp messages will join their chat with the office.")
    }

    /**
     * Colored with the theme's error color, the same way removeLabel is.
     */
    val unlinkLabel: @Composable RowScope.() -> Unit = {
        Text("Unlink", color = MaterialTheme.colorScheme.error)
    }

    val keepItLabel: @Composable RowScope.() -> Unit = {
        Text("Keep it")
    }

    val unlinkQuestionText: @Composable () -> Unit = @Composable {
        Text("Unlink this number?")
    }

    val twoChatsNote: @Composable () -> Unit = @Composable {
        Text("Two chats again: the app chat, and a WhatsApp chat with this number.")
    }

    val sendTemplateLabel: @Composable RowScope.() -> Unit = {
        Text("Send a template instead")
    }

    val sendInAppLabel: @Composable RowScope.() -> Unit = {
        Text("Send in the app")
    }

    val removeLabel: @Composable RowScope.() -> Unit = {
        Text("Remove", color = MaterialTheme.colorScheme.error)
    }

    val notSentNote: @Composable () -> Unit = @Composable {
        Text("Not sent on WhatsApp")
    }

}

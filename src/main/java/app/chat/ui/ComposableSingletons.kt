/*
 * Holds fixed Compose content, icons and text labels, as vals on one object, so each lambda is
 * built once and the same instance is handed to every slot that uses it. Labels typed with a
 * RowScope receiver fit slots that take row content, while the plain () -> Unit ones fit title,
 * text and icon slots. Entries that read MaterialTheme.colorScheme.error resolve the color when
 * they compose, so it follows the theme in scope at that point.
 */
package app.chat.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Timer

/**
 * Composable lambdas that capture nothing, kept as single shared instances.
 */
internal object ComposableSingletons {
    /**
     * A null contentDescription makes accessibility services skip this icon, so it only suits
     * places where nearby text already gives its meaning.
     */
    val icon: @Composable () -> Unit = {
        Icon(Icons.Filled.Schedule, contentDescription = null)
    }
    /**
     * These labels use RowScope as receiver, so they only fit slots that expect that receiver type.
     */
    val pickDateTimeLabel: @Composable RowScope.() -> Unit = { Text("Pick date and time") }
    val nextLabel: @Composable RowScope.() -> Unit = { Text("Next") }
    /**
     * cancelLabel, cancelDialogLabel and cancelBlockLabel draw the same text but are separate
     * instances, so editing one leaves the other two unchanged.
     */
    val cancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
    val scheduleLabel: @Composable RowScope.() -> Unit = { Text("Schedule") }
    val backLabel: @Composable RowScope.() -> Unit = { Text("Back") }
    val editLabel: @Composable RowScope.() -> Unit = { Text("Edit") }
    val changeTimeLabel: @Composable RowScope.() -> Unit = { Text("Change time") }
    val sendNowLabel: @Composable RowScope.() -> Unit = { Text("Send now") }
    /**
     * The error color comes from whatever MaterialTheme encloses the slot where this is invoked,
     * not from this object.
     */
    val deleteLabel: @Composable RowScope.() -> Unit = {
        Text("Delete", color = MaterialTheme.colorScheme.error)
    }
    val saveLabel: @Composable RowScope.() -> Unit = { Text("Save") }
    val cancelDialogLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
    val editScheduledMessageTitle: @Composable () -> Unit = { Text("Edit scheduled message") }
    val mediaLabel: @Composable () -> Unit = { Text("Media") }
    val documentsLabel: @Composable () -> Unit = { Text("Documents") }
    val disappearingMessagesLabel: @Composable () -> Unit = { Text("Disappearing messages") }
    /**
     * The names leadingIcon and trailingIcon give a slot position, not a picture: this one draws
     * Timer, and trailingIcon draws Block.
     */
    val leadingIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Timer, contentDescription = null)
    }
    val muteNotificationsLabel: @Composable () -> Unit = { Text("Mute notifications") }
    val muteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.NotificationsOff, contentDescription = null)
    }
    val trailingIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Block, contentDescription = null, tint = MaterialTheme.colorScheme.error)
    }
    /**
     * The name mutedIcon does not match its content, since it draws the Flag icon in the error
     * tint.
     */
    val mutedIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Flag, contentDescription = null, tint = MaterialTheme.colorScheme.error)
    }
    val blockLabel: @Composable RowScope.() -> Unit = {
        Text("Block", color = MaterialTheme.colorScheme.error)
    }
    val cancelBlockLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
    /**
     * This has no RowScope receiver, so it fits plain content slots such as dialog body text but
     * not row-content slots.
     */
    val unblockNoticeText: @Composable () -> Unit = {
        Text("Neither of you can send messages in this chat until you unblock. They are not told.")
    }
}

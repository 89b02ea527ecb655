package app.chat.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import n.aK_2
import P.aU_2
import P.aj_2
import P.bT
import P.by
import P.n_2

/**
 * Composable lambdas that capture nothing, kept as single shared instances.
 */
internal object ComposableSingletons {
    /**
     * contentDescription is null, so accessibility services skip this icon and the label beside it
     * must carry the meaning.
     */
    val icon: @Composable () -> Unit = {
        Icon(by.a(K.a.d_2.a), contentDescription = null)
    }
    /**
     * These labels use aK_2 as receiver, so they only fit slots that expect that receiver type.
     */
    val pickDateTimeLabel: @Composable aK_2.() -> Unit = { Text("Pick date and time") }
    val nextLabel: @Composable aK_2.() -> Unit = { Text("Next") }
    val cancelLabel: @Composable aK_2.() -> Unit = { Text("Cancel") }
    val scheduleLabel: @Composable aK_2.() -> Unit = { Text("Schedule") }
    val backLabel: @Composable aK_2.() -> Unit = { Text("Back") }
    val editLabel: @Composable aK_2.() -> Unit = { Text("Edit") }
    val changeTimeLabel: @Composable aK_2.() -> Unit = { Text("Change time") }
    val sendNowLabel: @Composable aK_2.() -> Unit = { Text("Send now") }
    val deleteLabel: @Composable aK_2.() -> Unit = {
        Text("Delete", color = MaterialTheme.colorScheme.error)
    }
    val saveLabel: @Composable aK_2.() -> Unit = { Text("Save") }
    /**
     * A separate instance from cancelLabel with the same text, so changing one leaves the other
     * label unchanged.
     */
    val cancelDialogLabel: @Composable aK_2.() -> Unit = { Text("Cancel") }
    val editScheduledMessageTitle: @Composable () -> Unit = { Text("Edit scheduled message") }
    val mediaLabel: @Composable () -> Unit = { Text("Media") }
    val documentsLabel: @Composable () -> Unit = { Text("Documents") }
    val disappearingMessagesLabel: @Composable () -> Unit = { Text("Disappearing messages") }
    val leadingIcon: @Composable () -> Unit = {
        Icon(bT.a(K.a.d_2.a), contentDescription = null)
    }
    val muteNotificationsLabel: @Composable () -> Unit = { Text("Mute notifications") }
    val muteIcon: @Composable () -> Unit = {
        Icon(aU_2.a(K.a.d_2.a), contentDescription = null)
    }
    /**
     * The tint is read from MaterialTheme during composition, so it follows the current theme's
     * error colour instead of the default icon colour.
     */
    val trailingIcon: @Composable () -> Unit = {
        Icon(n_2.a(K.a.d_2.a), contentDescription = null, tint = MaterialTheme.colorScheme.error)
    }
    val mutedIcon: @Composable () -> Unit = {
        Icon(aj_2.a(K.a.d_2.a), contentDescription = null, tint = MaterialTheme.colorScheme.error)
    }
    val blockLabel: @Composable aK_2.() -> Unit = {
        Text("Block", color = MaterialTheme.colorScheme.error)
    }
    val cancelBlockLabel: @Composable aK_2.() -> Unit = { Text("Cancel") }
    val unblockNoticeText: @Composable () -> Unit = {
        Text("Neither of you can send messages in this chat until you unblock. They are not told.")
    }
}

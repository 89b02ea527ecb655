package app.office.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.chat.ui.ChatAvatar
import app.progress.LiteProgress
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeTag

/** The key the office rows compare with the selection and the active row. */
internal fun ChatContact.key(): String = id

/** A chat with no app user behind it came over the office's WhatsApp number. */
internal fun ChatSummary.hasSpacer(): Boolean = peerUserId == null && !isGroup

/**
 * One office chat row: the chat list's row, with the WhatsApp mark ([messagesSpacer]) and the
 * office's own marks ([trailing]) after it. [label] is the chat's unsent draft.
 */
@Composable
internal fun ChatSummary.chatRow(
    searchText: String,
    selected: Boolean,
    modifier: Modifier,
    isActive: Boolean,
    label: String?,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    messagesSpacer: (@Composable () -> Unit)?,
    trailing: @Composable () -> Unit,
) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) {
            app.chat.ui.chatRow(this@chatRow, searchText, lastAt > 0L, Modifier, selected || isActive, label, onClick, onLongPress)
        }
        messagesSpacer?.invoke()
        trailing()
    }
}

/** A chat marked unread by hand shows a dot, as its count does not. */
@Composable
internal fun ChatSummary.officeMarks(officeLabel: String, tags: List<OfficeTag>, timestamp: Long) {
    if (markedUnread && unreadCount == 0) {
        Box(Modifier.padding(end = 16.dp).size(10.dp).background(MaterialTheme.colorScheme.primary, CircleShape))
    }
}

/** One person of the contact search: tapping starts their chat; [isActive] while it starts. */
@Composable
internal fun renderPersonRow(
    contact: ChatContact,
    isActive: Boolean = false,
    onClick: () -> Unit = {},
    actionIcon: (() -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChatAvatar(contact.name, null, size = 40.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(contact.name, style = MaterialTheme.typography.titleSmall)
            (contact.subtitle ?: contact.phone)?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (isActive) LiteProgress(Modifier.size(18.dp), strokeWidth = 2.dp)
        actionIcon?.let { IconButton(onClick = it) { Icon(Icons.Default.PersonAdd, "Link to this student") } }
    }
}

/** The WhatsApp mark of an office chat row. */
@Composable
internal fun WhatsAppSign(height: Dp) {
    WhatsAppLogo(height)
}

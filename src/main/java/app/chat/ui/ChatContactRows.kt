package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatGuest
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** One special contact of the new-chat sheet (the office): name, role and a spinner while it opens. */
@Composable
internal fun ContactRow(name: String, role: String, loading: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !loading, onClick = onClick).padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChatAvatar(name, null, 46.dp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
            if (role.isNotBlank()) {
                Text(role, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
    }
}

/** The row that opens the AI assistant's chat, titled [title]. */
@Composable
internal fun aiRow(title: String, onClick: () -> Unit) {
    ContactRow(title, "AI assistant", loading = false, onClick = onClick)
}

/** The small "Guest" mark beside a special guest's name. */
@Composable
internal fun GuestBadge() {
    Text(
        "Guest",
        Modifier.background(MaterialTheme.colorScheme.tertiaryContainer, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 1.dp),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        style = MaterialTheme.typography.labelSmall,
    )
}

/** What a tap on a contact row asks for. */
enum class ChatAction { SelectContact }

/** Opens the chat with a special guest; [label] holds the guest's id while it opens. */
internal fun openGuest(scope: CoroutineScope, label: MutableState<String?>, store: ChatStore, onOpen: (String, String) -> Unit, guest: ChatGuest) {
    label.value = guest.id
    scope.launch {
        store.openChat(guest.id).onSuccess { onOpen(it.id, it.title) }
        label.value = null
    }
}

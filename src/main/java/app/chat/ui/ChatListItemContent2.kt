/*
 * Renders one contact row of a lazy chat list, taking the contact at the given index from the
 * constructor's list. Tapping a row stores its id in the shared selectedKey state, runs
 * onContactAction with SelectContact on uiScope, and clears the state once that call returns or
 * throws. While any id is held, every row built from the same state is unclickable and only the
 * matching row shows a spinner, so one selection runs at a time.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatStore
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatListItemContent2(
    private val list: List<ChatContact>,
    private val scope: CoroutineScope,
    private val store: ChatStore?,
    private val onContactAction: suspend (ChatAction, ChatContact) -> Unit,
    private val uiScope: CoroutineScope,
    private val selectedKey: MutableState<String?>,
    private val stateHolder: SnackbarHostState
) {
    @Composable
    fun renderContact(scope: LazyItemScope, index: Int) {
        val contact = list[index]

        // --- Click handler for the row ---
        val onClick: () -> Unit =
            clickable@{
                // Marks the contact as pending until the action finishes
                selectedKey.value = contact.id
                // The action runs on Dispatchers.Default in a new coroutine, so the click handler
                // returns at once.
                this.uiScope.launch(Dispatchers.Default) {
                    try {
                        this@ChatListItemContent2.onContactAction.invoke(ChatAction.SelectContact, contact)
                    } finally {
                        // Runs after success, failure or cancellation, so a failing action never
                        // leaves every row disabled with a spinner showing.
                        selectedKey.value = null
                    }
                }
            }

        // --- Row UI ---
        Row(
            modifier =
                with(scope) { Modifier.fillMaxWidth().animateItem() }
                    .clickable(enabled = selectedKey.value == null, onClick = onClick).padding(
                        horizontal = 16.dp,
                        vertical = 10.dp
                    ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ChatAvatar(contact.name, contact.avatar, 48.dp)
            Spacer(Modifier.width(14.dp))
            // Weight 1f gives the text column the width left after the avatar and spacer, so long
            // text ellipsizes and the spinner stays at the row's end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = contact.name,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis
                )
                // Falls back from status to the first label to kind; with no status, no labels and
                // kind "group" this yields "Group". Locale.ROOT keeps the capitalization the same
                // under any device locale.
                val subtitle =
                    contact.status ?: contact.labels.firstOrNull() ?: contact.kind.replaceFirstChar { it.uppercase(Locale.ROOT) }
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Compared against this row's id, so only the row that started the pending action
            // shows the spinner.
            if (selectedKey.value == contact.id) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp
                )
            }
        }
    }
}

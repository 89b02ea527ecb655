/*
 * Shows a full-page picker for starting a new chat with a contact, a special guest or an optional
 * AI entry. The query is debounced and passed to the store, which returns contacts that are then
 * split into special and regular rows. Guests come from a store flow rather than the search.
 * Selecting a row marks its id in a shared "opening" state, asks the store to open the chat, and
 * then clears the mark. While a row is marked, the other clickable rows are disabled. A single
 * error state replaces the whole list whenever a search or an open fails.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.office.ui.officeSearchField
import app.progress.CircularProgressIndicator
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatGuest
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import com.selvario.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
fun NewChatSheet(onDismiss: () -> Unit, onOpened: (ChatSummary) -> Unit, ai: String? = null, onAi: () -> Unit = {}) {
    val store = chatStore()
    val scope = rememberCoroutineScope()
    val contacts = remember { mutableStateOf<List<ChatContact>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val opening = remember { mutableStateOf<String?>(null) }
    val query = remember { mutableStateOf("") }
    val session = koinInject<UserSession>()
    // Computed once per composition lifetime, so a role change in the session is not picked up
    // while the sheet is shown. If the read throws, a null role is passed on.
    val privileged = remember {
        val role = runCatching { session.read("user_role") }.getOrNull()
        ChatContactLabels.isPrivilegedRole(role)
    }
    // Non-privileged users may only search when the chat settings allow it.
    val studentAllowed = if (!privileged) {
        // This collector is only called on the non-privileged branch. Because privileged is
        // remembered, the branch never flips between recompositions.
        val settings by store.settings.collectAsStateWithLifecycle()
        settings?.canInviteGuests() ?: false
    } else {
        false
    }
    val guests by store.guests.collectAsStateWithLifecycle()
    val text = query.value
    val canSearch = privileged || studentAllowed
    // The trimmed query needs at least two characters. For example, " a " trims to "a" (length 1),
    // so the search falls back to the default list.
    val searching = canSearch && text.trim().length >= 2

    // Keying on the text restarts the effect on every keystroke and cancels the pending delay, so
    // a search runs only after 300 ms without typing. When not searching, the default list (a null
    // query) loads at once.
    LaunchedEffect(privileged, studentAllowed, searching, text) {
        if (searching) delay(300)
        store.searchContacts(if (searching) query.value.trim() else null).onSuccess {
            // The previous list stays on screen while a new search is in flight. The spinner only
            // appears before the first result arrives.
            setContacts(contacts, it); setError(error, null)
        }.onFailure { setError(error, it.message) }
    }

    ChatFullPage(title = "New chat", onBack = onDismiss) {
        Column(Modifier.fillMaxSize().padding(bottom = 24.dp)) {
            // Privileged users always get the search field; others only when the settings allow searching.
            if (privileged || canSearch) {
                officeSearchField(
                    query = query.value,
                    onQueryChange = { onQueryChanged(query, it) },
                    onClear = { onQueryCleared(query) },
                    autoFocus = false,
                )
            }
            // Before two characters are typed, search-allowed non-privileged users see this hint
            // instead of results.
            if (studentAllowed && !searching) {
                Text(
                    "Type a classmate's name to find them. You can message students who share a course with you.",
                    Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // An error from a search or a chat open hides every row. It clears only on the next
            // successful search.
            val e = getError(error)
            if (e != null) {
                Text(e, Modifier.padding(20.dp),
                    color = MaterialTheme.colorScheme.error)
            } else {
                val list = contacts.value
                val guestList = guests
                // Null means the first search has not yet finished. Empty means it finished with
                // no matches.
                if (list == null) {
                    Box(Modifier.fillMaxWidth().height(160.dp), Alignment.Center) { CircularProgressIndicator() }
                } else if (list.isEmpty() && guestList.isEmpty() && ai == null) {
                    Text(
                        ChatContactLabels.emptyStateMessage(privileged, searching),
                        Modifier.padding(20.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // Special contacts are placed above the AI row and guests, outside the lazy
                    // list. Their spinner also follows the shared opening id.
                    val special = list.filter { it.isSpecial }
                    special.forEach {
                        ContactRow(
                            name = it.name, role = it.role,
                            loading = getSelectedId(opening) == it.id,
                            onClick = { selectContact(it, scope, opening, store, onOpened, error) },
                        )
                    }
                    // The AI row appears only when an ai value is supplied.
                    ai?.let { aiRow(it, onAi) }
                    if (guestList.isNotEmpty()) {
                        Text("Special guests", Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelLarge)
                        // Guests come from the store's flow, not from the search, so the query
                        // does not filter them.
                        guestList.forEach { guest ->
                                Row(Modifier.fillMaxWidth()
                                    .clickable(enabled = getSelectedId(opening) == null) { selectGuest(guest, scope, opening, store, onOpened, error) }
                                    .padding(horizontal = 20.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically) {
                                    ChatAvatar(guest.name, guest.avatar, 46.dp)
                                    Spacer(Modifier.width(14.dp))
                                    Column(Modifier.weight(1f)) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Text(guest.name, maxLines = 1, style = MaterialTheme.typography.titleMedium)
                                            Spacer(Modifier.width(4.dp))
                                            GuestBadge()
                                        }
                                        Text(guest.status, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            overflow = TextOverflow.Ellipsis, maxLines = 1,
                                            style = MaterialTheme.typography.bodySmall)
                                    }
                                    if (getSelectedId(opening) == guest.id) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                                }
                            }
                    }
                    val regular = list.filter { !it.isSpecial }
                    // Note shown when no regular contact matches.
                    if (regular.isEmpty() && (privileged || searching)) {
                        Text(
                            ChatContactLabels.emptyStateMessage(privileged, searching),
                            Modifier.padding(20.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    if (regular.isNotEmpty()) {
                        Text(
                            ChatContactLabels.sectionTitle(privileged, searching),
                            Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    // The list is capped at 520 dp tall, and it scrolls internally beyond that.
                    LazyColumn(Modifier.heightIn(max = 520.dp)) {
                        // Ids serve as lazy-list keys, so row state follows each contact across
                        // result changes. Compose requires these keys to be unique.
                        items(regular, key = { it.id }) { contact ->
                            Row(Modifier.fillMaxWidth()
                                .clickable(enabled = getSelectedId(opening) == null) { selectContact(contact, scope, opening, store, onOpened, error) }
                                .padding(horizontal = 20.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                ChatAvatar(contact.name, contact.avatar, 46.dp)
                                Spacer(Modifier.width(14.dp))
                                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                    Text(contact.name, overflow = TextOverflow.Ellipsis, maxLines = 1,
                                        style = MaterialTheme.typography.titleMedium)
                                    // A blank subtitle drops the second line, so the row shows
                                    // only the name.
                                    val subtitle = ChatContactLabels.contactSubtitle(contact, privileged)
                                    if (subtitle.isNotBlank()) {
                                        Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            overflow = TextOverflow.Ellipsis, maxLines = 1,
                                            style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                                if (getSelectedId(opening) == contact.id) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                            }
                        }
                    }
                }
            }
        }
    }
}

private fun setContacts(state: MutableState<List<ChatContact>?>, value: List<ChatContact>) {
    state.value = value
}

private fun getError(state: MutableState<String?>): String? = state.value

private fun setError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun getSelectedId(state: MutableState<String?>): String? = state.value

private fun setSelectedId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setQuery(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Any edit changes the text key of the effect above, which restarts the debounced search.
 */
private fun onQueryChanged(state: MutableState<String>, value: String) {
    setQuery(state, value)
}

/**
 * Clearing to an empty string turns searching off, so the default list reloads without the 300 ms
 * delay.
 */
private fun onQueryCleared(state: MutableState<String>) {
    setQuery(state, "")
}

/**
 * The id is marked before the coroutine starts, so the rows disable and the spinner appears in the
 * same frame as the tap.
 */
private fun selectContact(contact: ChatContact, scope: CoroutineScope, opening: MutableState<String?>, store: ChatStore, onOpened: (ChatSummary) -> Unit, error: MutableState<String?>) {
    setSelectedId(opening, contact.id)
    // The composition's scope cancels this open if the sheet leaves composition.
    scope.launch {
        store.openChat(contact.id).onSuccess(onOpened).onFailure { setError(error, it.message) }
        // The mark is cleared after either outcome, which re-enables the rows even when opening
        // the chat failed.
        setSelectedId(opening, null)
    }
}

/**
 * This mirrors selectContact for a guest id. Both write the same opening state, so only one open
 * of either kind can be in progress.
 */
private fun selectGuest(guest: ChatGuest, scope: CoroutineScope, opening: MutableState<String?>, store: ChatStore, onOpened: (ChatSummary) -> Unit, error: MutableState<String?>) {
    setSelectedId(opening, guest.id)
    scope.launch {
        store.openChat(guest.id).onSuccess(onOpened).onFailure { setError(error, it.message) }
        setSelectedId(opening, null)
    }
}

/*
 * Draws the office inbox list and the inbox's menus and dialogs, and builds the hooks the chat
 * screen uses for an office thread. OfficeInboxList lays out a lazy column whose head is either
 * the search row with found contacts or the availability line and chips, followed by the chats. It
 * asks for more when the last visible row nears the end. The menus and dialogs read the store's
 * home state for the team and pause flag, and their actions run in a caller's coroutine scope.
 * rememberOfficeChatHooks keeps the open page and the last message in state remembered per
 * conversation, and hands both to the thread's menu, composer and page slots.
 */
package app.office.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SupervisorAccount
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.chat.ui.ChatAvatar
import app.chat.ui.MessageAction
import app.chat.ui.ThreadBubble
import app.chat.ui.listTimeOf
import app.progress.LiteProgress
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStatus
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.OfficeSync
import com.selvario.chat.office.OfficeTag
import com.selvario.chat.office.OfficeTeamMember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** The inbox's folders, in the order of their chips: store key to label. */
private val officeFolders = listOf(
    OfficeChatStore.FOLDER_ALL to "All",
    OfficeChatStore.FOLDER_MINE to "Mine",
    OfficeChatStore.FOLDER_UNASSIGNED to "Unassigned",
)

/**
 * The office inbox's list: the connection banner, the search field and its contacts while a
 * search is open, the agent's availability, folder and tag chips, then the chats, paged at the
 * end.
 */
@Composable
fun OfficeInboxList(
    chats: List<ChatSummary>,
    counts: Map<String, Int>,
    folder: String,
    tagFilter: String?,
    tags: List<OfficeTag>,
    userId: String?,
    officeName: String,
    sync: OfficeSync,
    connected: Boolean,
    admin: Boolean,
    accent: Color,
    agent: Boolean = false,
    agentName: String? = null,
    onToggleAway: () -> Unit,
    typingIds: Set<String>,
    drafts: Map<String, String>,
    selectedId: String?,
    query: String?,
    contacts: List<ChatContact>,
    searching: Boolean,
    startingId: String?,
    bottomPadding: Dp,
    onFolder: (String) -> Unit,
    onTag: (String?) -> Unit,
    onOpen: (ChatSummary) -> Unit,
    onSelect: (ChatSummary) -> Unit,
    onLoadMore: () -> Unit,
    onReconnect: () -> Unit,
    onQuery: (String) -> Unit,
    onCloseSearch: () -> Unit,
    onContact: (ChatContact) -> Unit,
    onMarkAllSeen: () -> Unit,
) {
    // The list state is read to decide when to page in more chats.
    val listState = rememberLazyListState()
    // derivedStateOf recomputes on each layout change but only notifies readers when the true or
    // false answer flips.
    val nearEnd by remember {
        derivedStateOf {
            // With nothing laid out, the last index counts as 0. Example: 30 items with item 26
            // last in view gives 26 >= 30 - 4, so nearEnd is true.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 4
        }
    }
    // Keyed on the chat count too, so after a page arrives while still near the end, the effect
    // runs again and asks for the next page; an empty list never asks.
    LaunchedEffect(nearEnd, chats.size) { if (nearEnd && chats.isNotEmpty()) onLoadMore() }

    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = bottomPadding),
    ) {
        // The offline banner is the first item while the connection is down.
        if (!connected) {
            item(key = "offline") {
                AnimatedVisibility(visible = true, content = OfficeInboxSingletons.noConnectionLambda)
            }
        }
        // A non-null query, even an empty one, means search is open and replaces the availability
        // line and chips.
        if (query != null) {
            item(key = "search") {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = query,
                        onValueChange = onQuery,
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("Search chats or find a student") },
                        singleLine = true,
                    )
                    IconButton(onClick = onCloseSearch) { Icon(Icons.Default.Close, "Close search") }
                }
            }
            // The searching item shows while a contact search is out.
            if (searching) item(key = "searching", content = OfficeInboxSingletons.boxLambda)
            if (contacts.isNotEmpty()) {
                item(key = "contacts-head") { SectionLabel("People") }
                val contactRows = ContactListItem(contacts, startingId.orEmpty(), onContact)
                // Contact keys carry a prefix so they never clash with the plain chat ids keyed in
                // the same list.
                items(contacts.size, key = { "contact-" + contacts[it].id }) { contactRows.renderItem(this, it) }
                // The Chats label appears only when contacts were found, to split the two groups.
                item(key = "chats-head") { SectionLabel("Chats") }
            }
        } else {
            item(key = "head") {
                Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                    // Only agents see their name and the away toggle.
                    if (agent) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Shows the agent's name, or the office's when it has none, with the
                            // sync error appended after a dot when there is one.
                            Text(
                                (agentName ?: officeName) + if (sync.error != null) " · " + sync.error else "",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyMedium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Away members get no new chats; the store flips the state the server holds.
                            TextButton(onClick = onToggleAway) { Text("Away / back") }
                        }
                    }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Folder chips show a count only above zero: a count of 3 for Mine gives
                        // "Mine (3)", while a missing count gives just "Mine".
                        items(officeFolders, key = { it.first }) { (key, label) ->
                            val count = counts[key] ?: 0
                            FilterChip(
                                selected = folder == key,
                                onClick = { onFolder(key) },
                                label = { Text(if (count > 0) "$label ($count)" else label) },
                            )
                        }
                        // Tapping the active tag again passes null, which clears the tag filter.
                        items(tags, key = { "tag-" + it.id }) { tag ->
                            FilterChip(
                                selected = tagFilter == tag.id,
                                onClick = { onTag(if (tagFilter == tag.id) null else tag.id) },
                                label = { Text(tag.name) },
                            )
                        }
                    }
                    // The mark-all button shows only when a loaded chat is unread or marked
                    // unread.
                    if (chats.any { it.unreadCount > 0 || it.markedUnread }) {
                        TextButton(onClick = onMarkAllSeen, modifier = Modifier.align(Alignment.End)) {
                            Icon(Icons.Default.DoneAll, null, Modifier.size(16.dp))
                            Spacer(Modifier.width(6.dp))
                            Text("Mark all as seen")
                        }
                    }
                }
            }
        }
        // The empty note waits for sync to finish; a sync error takes its place, and a non-blank
        // query switches the wording to no matches.
        if (chats.isEmpty() && !sync.active) {
            item(key = "empty") {
                Text(
                    sync.error ?: if (query.isNullOrBlank()) "No chats here." else "No chats match.",
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // Drafts that are only whitespace are dropped before the rows see them, and the selection
        // is a set holding at most the one selected id.
        val rows = SummaryListItem(
            chats, query.orEmpty(), setOfNotNull(selectedId), "", drafts.filterValues { it.isNotBlank() },
            onOpen, onSelect, officeName, tags, 0L,
        )
        items(chats.size, key = { chats[it].id }) { index ->
            rows.renderItem(this, index)
            // Each row gets a divider inset 76 dp from the start.
            HorizontalDivider(Modifier.padding(start = 76.dp))
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, top = 10.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** The overflow menu of the inbox: refresh, and pausing new chats for those who get them. */
@Composable
fun OfficeMenuItems(
    office: OfficeChatStore,
    canAutoAssign: Boolean,
    admin: Boolean,
    close: () -> Unit,
    openDialog: (String) -> Unit,
    say: (String) -> Unit,
    scope: CoroutineScope,
) {
    // Home is collected here to know whether this member's new chats are paused.
    val home by office.home.collectAsStateWithLifecycle()
    // Refresh reconnects the store and shows any message the reconnect returns.
    DropdownMenuItem(
        text = { Text("Refresh") },
        leadingIcon = { Icon(Icons.Default.Refresh, null) },
        onClick = {
            close()
            scope.launch { office.reconnect()?.let(say) }
        },
    )
    if (canAutoAssign) {
        // Without home or a pause flag, the member counts as not paused, so the menu offers to
        // pause.
        val paused = home?.me?.paused == true
        DropdownMenuItem(
            text = { Text(if (paused) "Get new chats again" else "Pause new chats") },
            leadingIcon = { Icon(if (paused) Icons.Default.PlayCircle else Icons.Default.PauseCircle, null) },
            onClick = {
                close()
                scope.launch { ToggleRoutingJob(office, paused, say).runSuspend(this) }
            },
        )
    }
    // The shared extra entries sit between routing and the admin-only team entry.
    OfficeMoreMenuItems(office, close, openDialog)
    if (admin) {
        DropdownMenuItem(
            text = { Text("The team") },
            leadingIcon = { Icon(Icons.Default.SupervisorAccount, null) },
            onClick = {
                close()
                openDialog(DIALOG_TEAM)
            },
        )
    }
}

/**
 * Dialog key for the team list; the inbox's openDialog receives this string.
 */
private const val DIALOG_TEAM = "team"

/** The inbox's dialogs: the team list ([key] "team"), and handing [chat] to a teammate. */
@Composable
fun OfficeDialogs(
    office: OfficeChatStore,
    key: String?,
    chat: ChatSummary?,
    dismiss: () -> Unit,
    goChat: (String, String) -> Unit,
    say: (String) -> Unit,
) {
    val home by office.home.collectAsStateWithLifecycle()
    // The extra pages are drawn for every key; they are given the same key and dismiss.
    OfficeMorePages(office, key, dismiss, say)
    // A chat to hand off takes precedence over the team key, so only one of the two dialogs can be
    // built here.
    if (chat != null) {
        HandOffDialog(office, chat.id, chat.title, dismiss, say)
    } else if (key == DIALOG_TEAM) {
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = dismiss) { Text("Close") } },
            title = { Text(home?.officeName ?: office.officeName) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Team members come from home; away ones are marked, and an empty or missing
                    // home gives an empty list.
                    home?.team.orEmpty().forEach { member ->
                        Text(member.name + if (member.away) " (away)" else "")
                    }
                }
            },
        )
    }
}

/** Hand [chatId] to a teammate, take it, or give it back to nobody. */
@Composable
private fun HandOffDialog(
    office: OfficeChatStore,
    chatId: String,
    title: String,
    dismiss: () -> Unit,
    say: (String) -> Unit,
) {
    val home by office.home.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // While a hand-off runs this holds a value, and busy below is derived from it being non-null.
    val assigningTo = remember { mutableStateOf<String?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // The team list is handed to the hand-off job as state, so the job reads the current team when
    // it runs.
    val team = remember { derivedStateOf { home?.team.orEmpty() } }
    val busy = assigningTo.value != null
    val error = errorState.value
    fun assign(owner: String?) {
        // A second tap while a hand-off runs is ignored, as are the disabled buttons.
        if (busy) return
        scope.launch {
            // The job gets a summary built from just the chat's id and title.
            ChatHandOffJob(owner, office, ChatSummary(chatId, title), say, dismiss, assigningTo, errorState, team).runSuspend(this)
        }
    }
    // Take it assigns the current user, Give back passes no owner, and a tapped teammate passes
    // that member's id.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = { TextButton(onClick = { assign(office.currentUserId()) }, enabled = !busy) { Text("Take it") } },
        dismissButton = { TextButton(onClick = { assign(null) }, enabled = !busy) { Text("Give back") } },
        title = { Text("Hand off $title") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The current user is left out of the teammate list, since taking the chat has its
                // own button.
                home?.team.orEmpty().filter { it.id != office.currentUserId() }.forEach { member ->
                    Text(
                        member.name + if (member.away) " (away)" else "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = !busy) { assign(member.id) }
                            .padding(vertical = 8.dp),
                    )
                }
            }
        },
    )
}

/** The selection bar's actions for one office chat, before pin, mute and read. */
fun officeChatActions(
    office: OfficeChatStore,
    chat: ChatSummary,
    openHandOff: () -> Unit,
    say: (String) -> Unit,
    scope: CoroutineScope,
): List<MessageAction> = listOf(
    app.chat.ui.BarAction("Hand off", Icons.Default.SupervisorAccount, onClick = openHandOff),
)

/**
 * The office thread's hooks: hand-off, tags, the team's note, WhatsApp templates and linking in the
 * menu, their pages, what they said above the composer, and a list reload on send.
 */
@Composable
fun rememberOfficeChatHooks(
    office: OfficeChatStore,
    conversationId: String,
    goChat: (String, String) -> Unit,
): ChatScreenConfig {
    val scope = rememberCoroutineScope()
    // The open page and the last message shown above the composer are remembered per conversation,
    // so opening another thread starts with neither.
    val page = remember(conversationId) { mutableStateOf<String?>(null) }
    val said = remember(conversationId) { mutableStateOf<String?>(null) }
    // The config is rebuilt only for a new store or conversation; its slots read the page and
    // message holders, so it still sees their changes.
    return remember(office, conversationId) {
        ChatScreenConfig(
            menu = { close ->
                val chats by office.chats.collectAsStateWithLifecycle()
                DropdownMenuItem(
                    text = { Text("Hand off") },
                    leadingIcon = { Icon(Icons.Default.SupervisorAccount, null) },
                    onClick = {
                        close()
                        page.value = DIALOG_HAND_OFF
                    },
                )
                OfficeChatMenuItems(chats.firstOrNull { it.id == conversationId }, close) { page.value = it }
            },
            aboveComposer = {
                said.value?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), style = MaterialTheme.typography.bodySmall) }
            },
            onSent = { scope.launch { office.sync() } },
            pages = { _, _, _ ->
                val chats by office.chats.collectAsStateWithLifecycle()
                val chat = chats.firstOrNull { it.id == conversationId } ?: ChatSummary(conversationId, "")
                if (page.value == DIALOG_HAND_OFF) {
                    // Messages from the hand-off go to said, which the aboveComposer slot shows.
                    HandOffDialog(office, conversationId, chat.title, { page.value = null }) { said.value = it }
                } else {
                    // Every other page key goes to the office pages, which draw nothing for a null
                    // key.
                    OfficeChatPages(office, chat, page.value, { page.value = null }, { said.value = it }, goChat)
                }
            },
        )
    }
}

/**
 * Kept apart from the office pages' keys so one page holder can store either.
 */
private const val DIALOG_HAND_OFF = "hand-off"

/** One message as a bubble, outside a thread list. */
@Composable
fun MessageBubble(message: ChatMessage, mine: Boolean) {
    // Wrapped as an already sent entry with an "m-" id and empty callbacks, so it draws like a
    // thread bubble.
    ThreadBubble(ChatEntry("m-${message.id}", ChatStatus.SENT, message), mine, {}, {})
}

/** The WhatsApp mark beside messages that came from WhatsApp: a plain green disc stands in for the logo. */
@Composable
fun WhatsAppLogo(size: Dp) {
    Box(Modifier.size(size).background(Color(0xFF25D366), CircleShape))
}

/** Says whether this phone rings for office chats, or until when it is quiet ([until]: ISO instant, null: no end). */
fun quietStatusLabel(quiet: Boolean, until: String?): String {
    if (!quiet) return "This phone rings for office chats"
    // A missing or unparseable instant is treated as quiet with no end.
    val end = until?.let { runCatching { kotlin.time.Instant.parse(it) }.getOrNull() }
        ?: return "Quiet until you turn it back on"
    // The end is shown in the device's time zone: 9:05 local becomes "09:05" followed by the local
    // date.
    val local = end.toLocalDateTime(TimeZone.currentSystemDefault())
    return "Quiet until %02d:%02d, %s".format(local.hour, local.minute, local.date)
}

/** Shows which teammate a hand-off is going to; null once it is done. */
internal fun setAssigningTo(state: MutableState<String?>, to: String?) {
    state.value = to
}

/** Shows why a hand-off failed; null clears it. */
internal fun setAssignError(state: MutableState<String?>, error: String?) {
    state.value = error
}

/** The office team as the hand-off reads it. */
internal fun readTeamMembers(state: State<List<OfficeTeamMember>>): List<OfficeTeamMember> = state.value

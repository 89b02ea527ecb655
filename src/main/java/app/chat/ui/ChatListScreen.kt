/*
 * Runs the chats tab from a ChatStore: it collects the store's chat flow, refreshes once on entry
 * and again on pull-to-refresh, and splits the chats into an active and an archived view by their
 * archived flag. Rows are drawn by AnimatedChatItemContent or ChatListItemContent, which share the
 * selection key, timestamp map and draft map held here. A selected key swaps the top bar for a
 * SelectionBar, whose buttons come from `chatActions`; each button launches a store action object
 * in the screen's scope and reports through the snackbar. Dialogs and pages (report, block, new
 * chat, starred messages, theme) are each driven by a single state value and drawn after the main
 * layout. `listTimeOf` formats each row's time.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.graphics.Color
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The chats tab: the user's chats, pinned and newest first, drawn by the chat rows
 * ([AnimatedChatItemContent]); the archived chats behind their own row ([ChatListItemContent]).
 * A tap opens the thread through [onOpenChat] (chat id, title); a long press selects the chat and
 * shows its actions in the selection bar.
 */
@Composable
fun ChatListScreen(onOpenChat: (String, String) -> Unit, modifier: Modifier = Modifier, onBack: (() -> Unit)? = null, onOpenAi: (() -> Unit)? = null) {
    val store = chatStore()
    // Every emission from the store's flow recomposes the screen, so archive, pin or delete
    // results appear without this screen reloading anything.
    val chats by store.chatsFlow().collectAsState()
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // False until the first refresh returns; it lets the spinner show only on a cold start with
    // nothing cached.
    var loaded by remember { mutableStateOf(false) }
    var refreshing by remember { mutableStateOf(false) }
    // Holds what `refresh` last returned: null on success, otherwise a message shown in place of
    // an empty list.
    var error by remember { mutableStateOf<String?>(null) }
    var showArchived by remember { mutableStateOf(false) }
    // A non-null chat shows the report dialog for that chat; the dialog's close callback clears
    // it.
    var reporting by remember { mutableStateOf<ChatSummary?>(null) }
    // A non-null chat shows the block confirmation; Unblock in `chatActions` skips this and runs
    // directly.
    var blocking by remember { mutableStateOf<ChatSummary?>(null) }
    var newChat by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    var themePage by remember { mutableStateOf(false) }
    var starred by remember { mutableStateOf(false) }
    // Holds the key of the long-pressed chat; it is shared as a state object with the row content
    // and the selection bar.
    val selectedKey = remember { mutableStateOf<String?>(null) }
    // Derived from `chats`, so the key-to-last-time map is recomputed only when the list changes.
    // For chats with keys "a" and "b" it yields a map of two entries; if two chats shared a key,
    // `associate` would keep the later one.
    val timestamps = remember { derivedStateOf { chats.associate { it.key to it.lastAt } } }
    // Starts empty and is handed to both row contents; this screen itself never writes it.
    val drafts = remember { mutableStateOf(emptyMap<String, String?>()) }
    // Every action, the report dialog and the theme page report results through this one callback
    // into the list's snackbar.
    val note: (String) -> Unit = { say(scope, snackbar, it) }

    // Runs once per store. `loaded` is set even when `refresh` fails, so the spinner gives way to
    // the error text instead of spinning forever.
    LaunchedEffect(store) {
        error = store.refresh()
        loaded = true
    }

    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // Looked up by key on every recomposition, so the selection bar labels (Archive or
            // Unarchive, Pin or Unpin) follow the chat's latest state from the flow.
            val selected = chats.firstOrNull { it.key == selectedKey.value }
            if (selected != null) {
                SelectionBar(
                    selected.title,
                    onClose = { selectedKey.value = null },
                    actions = chatActions(store, selected, scope, note, onReport = { reporting = it }, onBlock = { blocking = it }),
                )
            } else {
                TopAppBar(
                    title = { Text("Chats") },
                    navigationIcon = { if (onBack != null) IconButton(onClick = onBack, content = ChatListComposables.backIcon) },
                    actions = {
                        IconButton(onClick = { starred = true }, content = ChatListComposables.starredMessagesIcon)
                        IconButton(onClick = { menuOpen = true }, content = ChatListComposables.moreOptionsIcon)
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            DropdownMenuItem(
                                text = ChatListComposables.chatThemeText,
                                onClick = { menuOpen = false; themePage = true },
                                leadingIcon = ChatListComposables.chatThemeIcon,
                            )
                        }
                    },
                )
            }
            // Shown above the list only while a pull refresh is running.
            AnimatedVisibility(refreshing, Modifier.align(Alignment.CenterHorizontally), content = ChatListComposables.connectingText)
            // The `refreshing` flag is raised inside the coroutine and lowered after `refresh`
            // returns, so the indicator lasts exactly as long as the call; the error is replaced
            // by each refresh result.
            PullToRefreshBox(
                isRefreshing = refreshing,
                onRefresh = {
                    scope.launch {
                        refreshing = true
                        error = store.refresh()
                        refreshing = false
                    }
                },
                modifier = Modifier.fillMaxSize(),
            ) {
                // Exactly one view is shown at a time: archived chats when `showArchived` is set,
                // otherwise only the chats that are not archived.
                val shown = chats.filter { it.isArchived == showArchived }
                // Counted over all chats, not just the shown ones, so the label is correct from
                // either view. For example, three archived chats give "Archived (3)".
                val archivedCount = chats.count { it.isArchived }
                // The first parameter is ignored; opening always passes the chat's own id and
                // title.
                val open: (String, ChatSummary) -> Unit = { _, chat -> onOpenChat(chat.id, chat.title) }
                when {
                    // The spinner appears only before the first refresh ends and while nothing is
                    // cached; cached chats show at once while the refresh runs.
                    !loaded && chats.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.5.dp)
                    }
                    else -> LazyColumn(Modifier.fillMaxSize()) {
                        // The toggle row appears when archived chats exist, or while the archive
                        // view is open, so the user can always get back even after the last
                        // archived chat is gone.
                        if (showArchived || archivedCount > 0) {
                            item(key = "archived") {
                                Text(
                                    if (showArchived) "Back to chats" else "Archived ($archivedCount)",
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.labelLarge,
                                    modifier = Modifier.fillMaxWidth().clickable { showArchived = !showArchived }
                                        .padding(horizontal = 16.dp, vertical = 12.dp),
                                )
                            }
                        }
                        // The archive view uses the plain row content and the main list the
                        // animated one; both get an empty query and the same shared state.
                        val rows = if (showArchived) ChatListItemContent(shown, "", open, timestamps, selectedKey, drafts)
                        else AnimatedChatItemContent(shown, "", open, timestamps, selectedKey, drafts)
                        // Keyed by chat key, so keys must be unique within the shown list, as
                        // LazyColumn rejects duplicate keys.
                        items(shown.size, key = { shown[it].key }, itemContent = rows)
                        if (shown.isEmpty()) {
                            // Empty states are picked in order: the archive view's own message,
                            // then a refresh error, then the general empty text. For example, a
                            // failed first refresh with no cached chats shows the error.
                            when {
                                showArchived -> item(content = ChatListComposables.noArchivedChatsText)
                                error != null -> item {
                                    // The `!!` is needed because `error` is a delegated var, which
                                    // Kotlin cannot smart-cast after the null check.
                                    Text(error!!, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(24.dp))
                                }
                                else -> item(content = ChatListComposables.emptyChatsText)
                            }
                        }
                    }
                }
            }
        }
        // The new-chat button is hidden while a chat is selected, so it does not cover the
        // selection workflow.
        if (selectedKey.value == null) {
            FloatingActionButton(onClick = { newChat = true }, Modifier.align(Alignment.BottomEnd).padding(16.dp), content = ChatListComposables.newChatIcon)
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    if (starred) {
        // Opening a starred message closes the page before navigating, so it is not still showing
        // on return.
        StarredMessagesPage(store, onOpen = { id, title -> starred = false; onOpenChat(id, title) }, onDismiss = { starred = false })
    }
    // The AI row opens the assistant's chat where the app offers one.
    if (newChat) NewChatSheet(
        onDismiss = { newChat = false }, onOpened = { newChat = false; onOpenChat(it.id, it.title) },
        ai = onOpenAi?.let { "Ask the assistant" }, onAi = { newChat = false; onOpenAi?.invoke() },
    )
    // The theme of all chats; the page reports "Theme saved" in the list's snackbar.
    if (themePage) ChatThemePage(store, null, onDismiss = { themePage = false }, say = note)
    // Reporting sends the chat's title and id through the dialog; its close callback resets
    // `reporting` to null.
    reporting?.let { chat -> ReportChatDialog(store, chat, scope, note) { reporting = null } }
    // Confirming clears `blocking` first so the dialog closes at once, then runs the block in the
    // screen's scope, where it keeps going after the dialog is gone.
    blocking?.let { chat ->
        AlertDialog(
            onDismissRequest = { blocking = null },
            title = { Text("Block ${chat.title}?") },
            text = ChatActionSheetsSingletons.blockedNoticeText,
            confirmButton = {
                TextButton(onClick = {
                    blocking = null
                    scope.launch { BlockChatAction(store, chat, note)(scope) }
                }, content = ChatActionSheetsSingletons.blockButton)
            },
            dismissButton = { TextButton(onClick = { blocking = null }, content = ChatActionSheetsSingletons.cancelDialogButton) },
        )
    }
}

/** What a selected chat offers: the first three as the bar's icons, the rest in its menu. */
internal fun chatActions(
    store: ChatStore,
    chat: ChatSummary,
    scope: CoroutineScope,
    note: (String) -> Unit,
    onReport: (ChatSummary) -> Unit,
    onBlock: (ChatSummary) -> Unit,
): List<MessageAction> = buildList {
    // Wraps each store action: it is launched in the screen's scope and receives that scope, so
    // the actions never block the click handler.
    val run: (suspend (CoroutineScope) -> Unit) -> Unit = { task -> scope.launch { task(scope) } }
    // Archive, pin and mute are added first and flagged `isSelected`, which keeps these three as
    // the bar's icons; each label flips with the chat's current state.
    add(MessageAction(if (chat.isArchived) "Unarchive" else "Archive", Icons.Filled.Archive, isSelected = true) {
        run(ToggleArchiveChat(store, chat, note)::invoke)
    })
    add(MessageAction(if (chat.isPinned) "Unpin" else "Pin", Icons.Filled.PushPin, isSelected = true) {
        run(ToggleChatFlag(store, chat, note)::invoke)
    })
    add(MessageAction(if (chat.isMuted) "Unmute" else "Mute", Icons.Filled.NotificationsOff, isSelected = true) {
        run(ToggleMuteChat(store, chat, note)::invoke)
    })
    // Offered only while the chat is not muted; once muted, only Unmute remains.
    if (!chat.isMuted) add(MessageAction("Mute forever", Icons.Filled.NotificationsOff) { run(MuteChatForever(store, chat, note)::invoke) })
    // Block and Unblock are offered only for chats with a peer user. Unblock runs at once, while
    // Block only raises the confirmation dialog through `onBlock`.
    if (chat.peerUserId != null) {
        add(
            if (chat.blocked) MessageAction("Unblock", Icons.Filled.Block) { run(UnblockChatAction(store, chat, note)::invoke) }
            else MessageAction("Block", Icons.Filled.Block, isDestructive = true) { onBlock(chat) },
        )
    }
    add(MessageAction("Report", Icons.Filled.Flag, isDestructive = true) { onReport(chat) })
    // Clear and Delete use the same action; the Boolean argument is false for clearing and true
    // for deleting.
    add(MessageAction("Clear chat", Icons.Filled.DeleteSweep) { run(DeleteChatAction(store, chat, false, note)::invoke) })
    add(MessageAction("Delete chat", Icons.Filled.Delete, isDestructive = true) { run(DeleteChatAction(store, chat, true, note)::invoke) })
}

/**
 * The radio options of the report dialog, shown in this order.
 */
private val reportReasons = listOf("Spam", "Abuse or harassment", "Something else")

@Composable
private fun ReportChatDialog(store: ChatStore, chat: ChatSummary, scope: CoroutineScope, note: (String) -> Unit, onClose: () -> Unit) {
    // Starts empty, so no radio button is selected at first; the Report button does not depend on
    // a reason being picked.
    var reason by remember { mutableStateOf("") }
    var extra by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var failure by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Report ${chat.title}") },
        text = {
            Column {
                reportReasons.forEach { r ->
                    Row(Modifier.fillMaxWidth().clickable { reason = r }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = reason == r, onClick = { reason = r })
                        Text(r)
                    }
                }
                OutlinedTextField(extra, { extra = it }, label = ChatActionSheetsSingletons.optionalNoteText)
                failure?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(enabled = !submitting, onClick = {
                submitting = true
                val report = ReportChatAction(
                    store, chat.id, null, { reason }, { extra }, { submitting = it }, onClose, note, { failure = it },
                )
                scope.launch { report(scope) }
            }, content = if (failure == null) { { Text("Report") } } else ChatActionSheetsSingletons.tryAgainButton)
        },
        dismissButton = { TextButton(onClick = onClose, content = ChatActionSheetsSingletons.cancelButton) },
    )
}

/** One chat of the list: avatar, name, last message (or the draft) with its time, and the unread count. */
@Composable
internal fun chatRow(
    chat: ChatSummary,
    query: String,
    hasMessages: Boolean,
    modifier: Modifier,
    isSelected: Boolean,
    draftPreview: String?,
    onTap: () -> Unit,
    onLongPress: () -> Unit,
) {
    // A chat marked unread with a zero count still gets the highlighted time, but the number badge
    // below appears only when `unreadCount` is above zero.
    val unread = chat.unreadCount > 0 || chat.markedUnread
    Row(
        modifier
            .fillMaxWidth()
            .background(if (isSelected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
            .combinedClickable(onClick = onTap, onLongClick = onLongPress)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChatAvatar(chat.title, chat.avatarUrl, size = 48.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    chat.title,
                    modifier = Modifier.weight(1f),
                    fontWeight = if (query.isNotEmpty() && chat.title.contains(query, true)) FontWeight.Bold else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall,
                )
                if (chat.isPinned) Icon(Icons.Filled.PushPin, "Pinned", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                if (chat.isMuted) Icon(Icons.Filled.NotificationsOff, "Muted", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                // The time is drawn only for chats with messages, so a chat with nothing sent
                // shows no time.
                if (hasMessages) {
                    Text(
                        listTimeOf(chat.lastAt),
                        color = if (unread) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (draftPreview != null) "Draft: $draftPreview" else chat.lastMessage.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = if (draftPreview != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (chat.unreadCount > 0) {
                    Spacer(Modifier.width(8.dp))
                    Box(
                        Modifier
                            .background(MaterialTheme.colorScheme.primary, CircleShape)
                            .padding(horizontal = 7.dp, vertical = 2.dp),
                    ) {
                        Text(
                            chat.unreadCount.toString(),
                            color = MaterialTheme.colorScheme.onPrimary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
    }
}

/** Shows [toast] in [snackbar] without waiting for it to go. */
internal fun say(scope: CoroutineScope, snackbar: SnackbarHostState, toast: String) {
    // Launching keeps callers from suspending; SnackbarHostState shows one snackbar at a time, so
    // rapid notes queue up rather than replace each other.
    scope.launch { snackbar.showSnackbar(toast) }
}

/** The tint of a menu's icons. */
@Composable
internal fun menuColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant

/**
 * Formatters are immutable and can be shared; these use a 24-hour clock and a day with a short
 * month name, in the default locale.
 */
private val listTimeFormat = DateTimeFormatter.ofPattern("HH:mm")
private val listDateFormat = DateTimeFormatter.ofPattern("d MMM")

/** Today's messages show the time, older ones the date. */
internal fun listTimeOf(millis: Long): String {
    val at = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())
    // Both the message time and today are taken in the system zone. A message from earlier today
    // shows its hour and minute; anything from another day, future ones included, shows the day
    // and month.
    return if (at.toLocalDate() == LocalDate.now()) listTimeFormat.format(at) else listDateFormat.format(at)
}

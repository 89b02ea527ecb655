/*
 * Builds the office inbox and office chat thread screens on top of an injected OfficeChatStore.
 * Both public screens first run OfficeLive, which refreshes the store and keeps it listening while
 * the screen is started. If the store reports it is not available, they show OfficeGone instead
 * and return early. The inbox collects the store's flows and its client's flows into state, and
 * keeps its own UI state for search, contact results, selection and dialogs. User actions go back
 * to store methods in a coroutine scope, and any message a method returns is shown as a snackbar.
 */
package app.office.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MarkChatRead
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import app.chat.ui.BarAction
import app.chat.ui.CardContext
import app.chat.ui.ChatScreen
import app.chat.ui.LocalChatClient
import app.chat.ui.SelectionBar
import androidx.compose.material3.FloatingActionButtonDefaults
import app.components.titlebar.appbar.SCenterAlignedAppBar
import app.progress.LiteProgress
import staff.ui.staffEmpty
import staff.ui.staffPage
import com.selvario.chat.ChatCardItem
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
private fun OfficeLive(office: OfficeChatStore, available: Boolean, alsoLoad: Boolean = false) {
    // The lifecycle is read during composition so that the effect below can suspend on it.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed only on the store, so refresh runs once per store instance whether or not it is
    // available, and it is not tied to the started state.
    LaunchedEffect(office) { office.refresh() }
    // Keeps the office connection live while the screen is started.
    LaunchedEffect(office, available) {
        // A change in available restarts this effect, which cancels any running listen; when
        // available is false the effect ends at once.
        if (!available) return@LaunchedEffect
        // repeatOnLifecycle cancels the block when the screen drops below STARTED and runs it
        // again when it is started, so listen is called afresh on each return to the foreground.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The inbox passes true for alsoLoad; the thread screen keeps the default false.
            office.listen(alsoLoad)
        }
    }
}

@Composable
private fun OfficeGone(office: OfficeChatStore, goBack: () -> Unit) {
    // A null home means the store has not loaded it yet, which decides between the spinner and the
    // empty page.
    val home by office.home.collectAsStateWithLifecycle()
    staffPage("Office inbox", goBack) { pad ->
        Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopCenter) {
            if (home == null) {
                // Still loading the office home.
                LiteProgress(Modifier.padding(top = 60.dp).size(26.dp), strokeWidth = 2.5.dp)
            } else {
                // Uses the notice from home when it has one, otherwise the fixed hint text.
                staffEmpty(
                    Icons.Default.Lock,
                    "The office inbox is not here for you",
                    home?.notice ?: "Ask an admin to add you to the office team in Chat settings.",
                    Modifier.padding(top = 36.dp),
                )
            }
        }
    }
}

// ── Inbox ───────────────────────────────────────────────────────────────────
@Composable
fun OfficeInboxScreen(goBack: () -> Unit, goChat: (String, String) -> Unit) {
    val office = koinInject<OfficeChatStore>()
    val available by office.available.collectAsStateWithLifecycle()
    // OfficeLive is called before the availability check, so its effects stay in composition on
    // both branches and are not restarted when the page switches.
    OfficeLive(office, available, true)
    // Everything remembered below leaves composition while the store is unavailable and starts
    // fresh when it becomes available again.
    if (!available) {
        OfficeGone(office, goBack)
        return
    }
    val home by office.home.collectAsStateWithLifecycle()
    val chats by office.chats.collectAsStateWithLifecycle()
    val counts by office.counts.collectAsStateWithLifecycle()
    val folder by office.folder.collectAsStateWithLifecycle()
    val tagFilter by office.tagFilter.collectAsStateWithLifecycle()
    val tags by office.tags.collectAsStateWithLifecycle()
    val sync by office.sync.collectAsStateWithLifecycle()
    val connected by office.client.connected.collectAsStateWithLifecycle()
    val typing by office.client.typing.collectAsStateWithLifecycle()
    val drafts by office.client.drafts.collectAsStateWithLifecycle()
    val accent = MaterialTheme.colorScheme.primary
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // Each message runs in its own coroutine because showSnackbar suspends until the snackbar is
    // dismissed; the host state shows queued messages one at a time.
    fun say(text: String) {
        scope.launch { snackbar.showSnackbar(text) }
    }

    // Tells the chat client that the inbox is on screen while it is shown.
    DisposableEffect(office) {
        // Keyed on the store, so a new store instance moves the open flag with it, and leaving the
        // screen always sets it back to false.
        office.client.setInboxOpen(true)
        onDispose { office.client.setInboxOpen(false) }
    }

    // null while the search field is closed.
    var query by rememberSaveable { mutableStateOf<String?>(null) }
    var contacts by remember { mutableStateOf(emptyList<ChatContact>()) }
    var searching by remember { mutableStateOf(false) }
    var startingId by remember { mutableStateOf<String?>(null) }

    // Debounced contact search for queries of two or more characters.
    LaunchedEffect(query) {
        // A closed search (null) is sent to the store as an empty query, so closing search also
        // clears the store's query.
        val text = query ?: ""
        office.setSearchQuery(text)
        // Results and the spinner are reset before the length check, so short queries never leave
        // stale contacts on screen.
        contacts = emptyList()
        searching = false
        // The length is checked on trimmed text, so "a" or " b " stop here while "ab" goes on;
        // searchContacts still gets the untrimmed text.
        if (text.trim().length < 2) return@LaunchedEffect
        searching = true
        // Any query change within these 300 ms restarts the effect and cancels the pending search,
        // which is what makes it debounced.
        delay(300)
        contacts = office.searchContacts(text)
        searching = false
    }

    var selectedId by remember { mutableStateOf<String?>(null) }
    // Recomputed on each recomposition by looking the id up in the current chat list, so the bar
    // always shows the latest copy of the chat.
    val selected = selectedId?.let { id -> chats.firstOrNull { it.id == id } }
    // Drops the selection once its chat is no longer in the list.
    LaunchedEffect(selectedId, selected == null) {
        if (selectedId != null && selected == null) selectedId = null
    }

    val backState = rememberNavigationEventState(NavigationEventInfo.None)
    // Back is intercepted only while a selection or the search is open; the first press clears the
    // selection and a later press closes the search.
    NavigationBackHandler(backState, selectedId != null || query != null) {
        if (selectedId != null) selectedId = null else query = null
    }

    var menuOpen by remember { mutableStateOf(false) }
    // The menu sets dialogKey and a chat action sets dialogChat; the dismiss callback passed to
    // OfficeDialogs clears both together.
    var dialogKey by remember { mutableStateOf<String?>(null) }
    var dialogChat by remember { mutableStateOf<ChatSummary?>(null) }
    val me = home?.me

    // Because contentKey is only whether a chat is selected, the top bar cross-fades between the
    // normal bar and the selection bar, but moving the selection from one chat to another does not
    // animate.
    Scaffold(
        topBar = {
            AnimatedContent(
                targetState = selected,
                transitionSpec = { fadeIn(tween(140)) togetherWith fadeOut(tween(120)) },
                label = "bar",
                contentKey = { it != null },
            ) { chat ->
                if (chat != null) {
                    // A chat counts as unread when it is flagged unread or has unread messages;
                    // for example a count of 0 with markedUnread true still offers "Mark as read".
                    val isUnread = chat.markedUnread || chat.unreadCount > 0
                    SelectionBar(
                        chat.title,
                        { selectedId = null },
                        buildList {
                            // The shared office actions come first and get a callback that opens
                            // the dialog for this chat; pin, mute and read follow in that order.
                            addAll(officeChatActions(office, chat, { dialogChat = chat }, ::say, scope))
                            add(
                                BarAction(
                                    if (chat.pinned) "Unpin chat" else "Pin to top",
                                    if (chat.pinned) Icons.Outlined.PushPin else Icons.Default.PushPin,
                                    inMenu = true,
                                    onClick = {
                                        scope.launch { office.setPinned(chat, !chat.pinned)?.let { say(it) } }
                                    },
                                ),
                            )
                            add(
                                BarAction(
                                    if (chat.muted) "Unmute" else "Mute notifications",
                                    if (chat.muted) Icons.Default.Notifications else Icons.Default.NotificationsOff,
                                    inMenu = true,
                                    onClick = {
                                        scope.launch { office.setMuted(chat, !chat.muted)?.let { say(it) } }
                                    },
                                ),
                            )
                            add(
                                BarAction(
                                    if (isUnread) "Mark as read" else "Mark as unread",
                                    Icons.Default.MarkChatRead,
                                    onClick = {
                                        if (isUnread) {
                                            // Marking read goes straight to the client without a
                                            // coroutine or a snackbar, while marking unread goes
                                            // through the store and reports any message it
                                            // returns.
                                            office.client.markRead(chat.id, chat.lastMessageId)
                                        } else {
                                            scope.launch { office.markUnread(chat)?.let { say(it) } }
                                        }
                                    },
                                ),
                            )
                        },
                    )
                } else {
                    // The search icon toggles the query between null (closed) and an empty string
                    // (open with no text).
                    SCenterAlignedAppBar(
                        "Office inbox",
                        actions = {
                            IconButton(onClick = { query = if (query == null) "" else null }) {
                                Icon(Icons.Default.Search, contentDescription = "Search")
                            }
                            Box {
                                IconButton(onClick = { menuOpen = true }) {
                                    Icon(Icons.Default.MoreVert, contentDescription = "More")
                                }
                                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                                    // Auto-assign is offered only when the current member may use
                                    // it and the assign mode is not "manual"; with no home loaded,
                                    // me is null and the item is hidden.
                                    val canAutoAssign =
                                        me?.canAutoAssign == true && home?.assignMode != "manual"
                                    OfficeMenuItems(
                                        office,
                                        canAutoAssign,
                                        me?.admin ?: false,
                                        { menuOpen = false },
                                        { dialogKey = it },
                                        ::say,
                                        scope,
                                    )
                                }
                            }
                        },
                        onBackClicked = goBack,
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            if (query == null && selectedId == null) {
                // The add button opens the contact search with an empty query, and it is hidden
                // while search or a selection is open.
                FloatingActionButton(onClick = { query = "" }, elevation = FloatingActionButtonDefaults.elevation()) {
                    Icon(Icons.Default.Add, contentDescription = "New chat")
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        PullToRefreshBox(
            isRefreshing = sync.active && sync.userTriggered,
            onRefresh = { scope.launch { office.refresh(true) } },
            modifier = Modifier.fillMaxSize().padding(top = inner.calculateTopPadding()),
        ) {
            // The refresh indicator spins only for syncs that are both active and user triggered,
            // and pulling calls refresh(true). Typing ids keep only entries with a positive value,
            // and the bottom padding adds 96 dp on top of the navigation bar inset. While a chat
            // is selected, tapping a chat clears the selection instead of opening it.
            OfficeInboxList(
                chats,
                counts,
                folder,
                tagFilter,
                tags,
                office.userId,
                office.officeName,
                sync,
                connected,
                me?.admin ?: false,
                accent,
                agent = me?.agent ?: false,
                agentName = me?.agentName,
                onToggleAway = { scope.launch { office.toggleAway()?.let { say(it) } } },
                typingIds = typing.filterValues { it > 0L }.keys,
                drafts = drafts,
                selectedId = selectedId,
                query = query,
                contacts = contacts,
                searching = searching,
                startingId = startingId,
                bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 96.dp,
                onFolder = office::setFolder,
                onTag = office::setTag,
                onOpen = { chat ->
                    if (selectedId != null) selectedId = null else goChat(chat.id, chat.title)
                },
                onSelect = { chat -> selectedId = chat.id },
                onLoadMore = { scope.launch { office.loadMore() } },
                onReconnect = { scope.launch { office.reconnect()?.let { say(it) } } },
                onQuery = { query = it },
                onCloseSearch = { query = null },
                onContact = { contact ->
                    // Ignores taps while a chat is being started.
                    if (startingId == null) {
                        // startingId marks the contact being started; the tap guard above ignores
                        // other contacts until it is cleared.
                        scope.launch {
                            startingId = contact.id
                            office.startChat(contact)
                                .onSuccess { chat ->
                                    query = null
                                    // On success the search is closed before navigating to the new
                                    // chat; on failure the error message is shown only when it is
                                    // not null.
                                    goChat(chat.id, chat.title)
                                }
                                .onFailure { error -> error.message?.let { say(it) } }
                            // Cleared after either outcome so that contacts can be tapped again.
                            startingId = null
                        }
                    }
                },
                onMarkAllSeen = { scope.launch { office.markAllSeen() } },
            )
        }
    }

    // The dialogs are composed outside the Scaffold and are driven by the two dialog state values;
    // goChat lets them navigate and say lets them report messages.
    OfficeDialogs(
        office,
        dialogKey,
        dialogChat,
        {
            dialogKey = null
            dialogChat = null
        },
        goChat,
        ::say,
    )
}

// ── Chat thread ─────────────────────────────────────────────────────────────
@Composable
fun OfficeChatScreen(
    conversationId: String,
    title: String,
    goBack: () -> Unit,
    goPhoto: (String) -> Unit = {},
    goVideo: (String) -> Unit = {},
    goChat: (String, String) -> Unit = { _, _ -> },
    openCard: (ChatCardItem, CardContext) -> Unit = { _, _ -> },
) {
    val office = koinInject<OfficeChatStore>()
    val available by office.available.collectAsStateWithLifecycle()
    // Uses the default alsoLoad of false, so the thread keeps the store listening without the
    // inbox's extra loading.
    OfficeLive(office, available)
    if (!available) {
        OfficeGone(office, goBack)
        return
    }
    // Every composable under ChatScreen that reads LocalChatClient gets the office store's client
    // for this thread.
    CompositionLocalProvider(LocalChatClient provides office.client) {
        // The hooks are built from the store, the conversation id and goChat, and they tie
        // ChatScreen to the office store's behaviour for this conversation.
        ChatScreen(
            conversationId,
            title,
            goBack,
            goPhoto,
            goVideo,
            goChat,
            openCard,
            rememberOfficeChatHooks(office, conversationId, goChat),
        )
    }
}

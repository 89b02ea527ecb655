/*
 * Shows one conversation and everything opened over it. [ChatThreadScreen] only forwards to
 * [ChatScreen]. [ChatScreen] takes its client from [LocalChatClient] or `chatStore()`, collects
 * that thread's state, and draws the pinned row, a bottom-up list, the banners and the composer,
 * followed by any dialogs, sheets and pages that its local flags turn on. Only a client that is a
 * `ChatStore` unlocks message menus, attachments, voice notes, scheduling, search, forwarding and
 * group pages. Other clients get plain bubbles and `sendMessage`. The state holders kept per
 * `chatId` are handed to row builders and to the helpers at the end of the file, which read and
 * set them from outside the composable. On entering, the thread registers itself as active; on
 * leaving, it clears that only if it is still active and saves the draft.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.office.ui.ChatScreenConfig
import app.office.ui.OfficeWhatsAppSingletons
import com.selvario.chat.ChatCardItem
import com.selvario.chat.ChatClient
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMember
import com.selvario.chat.ChatMention
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import app.media.rememberVoicePlayer
import app.media.rememberVoiceRecorder
import kotlin.time.Instant
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.automirrored.filled.Forward
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.readBytes
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.compose.rememberFilePickerLauncher
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.media.VoicePlayer

/** The thread screen's backend: the office inbox provides its own client, else the chat store. */
val LocalChatClient = staticCompositionLocalOf<ChatClient?> { null }

/** What a card tap asks for, under the name the office screens use. */
typealias CardContext = CardAction

/** The thread hooks under the name the chat-side send code uses. */
typealias ThreadExtras = ChatScreenConfig

/**
 * One conversation of the app's chats: [ChatScreen] on the chat store.
 */
@Composable
fun ChatThreadScreen(
    chatId: String,
    title: String,
    onBack: () -> Unit,
    onOpenFull: (String) -> Unit,
    onOpenChatVideo: (String) -> Unit,
    onOpenChatThread: (String, String) -> Unit,
    openCard: (ChatCardItem, CardAction) -> Unit,
) {
    // The arguments are passed by position and `hooks` keeps its default, so the chat store's
    // threads get no menu entries, banners or extra pages.
    ChatScreen(chatId, title, onBack, onOpenFull, onOpenChatVideo, onOpenChatThread, openCard)
}

/**
 * One conversation: its messages newest at the bottom, older pages loaded as the reader scrolls
 * up, and the composer. A long press quotes a message in the reply; a failed message is sent
 * again with a tap unless [hooks] handles the tap. The client comes from [LocalChatClient], or is
 * the chat store. [hooks] adds the menu entries, the rows above the composer and under bubbles,
 * and the pages of the office threads.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    conversationId: String,
    title: String,
    goBack: () -> Unit,
    goPhoto: (String) -> Unit,
    goVideo: (String) -> Unit,
    goChat: (String, String) -> Unit,
    openCard: (ChatCardItem, CardContext) -> Unit,
    hooks: ChatScreenConfig = ChatScreenConfig(),
) {
    // These local names only give the parameters the names the body uses.
    val chatId = conversationId
    val onBack = goBack
    val onOpenPhoto = goPhoto
    val uriHandler = LocalUriHandler.current
    // Holds the id of the highlighted bubble, where 0 means none. Search, [jumpTo] and the
    // pinned-row jump all write it, and it starts again at 0 for each new `chatId`.
    val highlightedState = remember(chatId) { mutableLongStateOf(0L) }
    var highlighted by highlightedState
    // These flags are remembered without a key, so unlike the holders keyed on `chatId` they keep
    // their values if the same screen switches to another chat.
    var attaching by remember { mutableStateOf(false) }
    var searching by remember { mutableStateOf(false) }
    var forwarding by remember { mutableStateOf<ChatEntry?>(null) }
    var showingInfo by remember { mutableStateOf<ChatEntry?>(null) }
    var polling by remember { mutableStateOf(false) }
    var picked by remember { mutableStateOf<List<PlatformFile>?>(null) }
    // A cancelled or empty pick is ignored, so `picked` keeps its value and no send sheet opens
    // for nothing.
    val onPicked: (List<PlatformFile>?) -> Unit = { files -> if (!files.isNullOrEmpty()) picked = files }
    // All three pickers feed the same `onPicked`. They differ only in the kinds of file offered,
    // and audio is limited to the listed extensions.
    val mediaPicker = rememberFilePickerLauncher(type = FileKitType.ImageAndVideo, mode = FileKitMode.Multiple(), onResult = onPicked)
    val documentPicker = rememberFilePickerLauncher(type = FileKitType.File(), mode = FileKitMode.Multiple(), onResult = onPicked)
    val audioPicker = rememberFilePickerLauncher(
        type = FileKitType.File(listOf("mp3", "m4a", "wav", "ogg", "aac")), mode = FileKitMode.Multiple(), onResult = onPicked,
    )
    // Read in every composition, so which client is used can change whenever the provided value
    // changes.
    val store: ChatClient = LocalChatClient.current ?: chatStore()
    // Each emission of the thread's flow recomposes the screen with the new entries, pinned
    // message and loading flags.
    val state by store.thread(chatId).collectAsState()
    var menuOpen by remember { mutableStateOf(false) }
    // Names the page drawn over the thread. The empty string means none, and the two constants
    // below open the group-info and scheduled pages; any other value is left to `hooks.pages`.
    var page by remember(chatId) { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // May be null, which is why the rows and reactions get `me.orEmpty()`.
    val me = remember(store) { store.myId() }
    // Seeded once per chat from the draft the store saved. The dispose step below writes it back.
    val draftState = remember(chatId) { mutableStateOf(store.draft(chatId)) }
    var draft by draftState
    val replyState = remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var replyTo by replyState
    val quoteState = remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    val pendingSent = remember(chatId) { mutableStateOf<ChatStore.SentMessageEvent?>(null) }
    // The people picked from the mention strip, sent with the message while their @name stays in it.
    val mentionPicks = remember(chatId) { mutableStateListOf<ChatMention>() }
    // Keeps the field's cursor and selection, which a plain `draft` string cannot hold. It is
    // compared with `draft` where the composer field is built.
    var composerField by remember(chatId) { mutableStateOf(TextFieldValue()) }
    // The app's own chats get the message menu; the office threads bring their hooks instead.
    val chats = store as? ChatStore
    // Takes the flow's current value once per chat and store. A later change to the chat list does
    // not update `summary` until one of these keys changes.
    val summary = remember(chats, chatId) { chats?.chatsFlow()?.value?.firstOrNull { it.id == chatId } }
    val isGroup = summary?.isGroup == true
    // A group's members, offered by the mention strip as an @name is typed.
    val members = remember(chatId) { mutableStateOf<List<ChatMember>>(emptyList()) }
    // Runs only for groups in the chat store. If a page fails, the strip is left with the members
    // loaded before it.
    LaunchedEffect(chatId, isGroup) { if (chats != null && isGroup) members.value = loadAllMembers(chats, chatId) }
    // The app's own chats are drawn in the theme picked for them, their group or all chats.
    val look = chats?.let { rememberChatLook(it, chatId, summary?.themeName) }
    // Taken when the thread opens, before it is marked read.
    val unreadAtOpen = remember(chatId) { summary?.unreadCount ?: 0 }
    // Maps each sender's id to a display name. When a sender appears more than once, the last
    // entry's name is kept. The plain bubbles of the office threads read names here.
    val names = remember(state.entries) { state.entries.associate { it.message.senderId to it.message.senderName } }
    // Setting this replaces the top bar with the selection bar.
    val selectedState = remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var selected by selectedState
    val editingState = remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var editing by editingState
    var deleting by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var reacting by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    // Rebuilt whenever the pinned message changes, because the menu's Pin or Unpin label and its
    // action capture `state.pinned?.id` at build time. Edit also copies the message body into the
    // draft.
    val slots = remember(chats, chatId, state.pinned) {
        if (chats == null) ChatSlots() else ChatSlots(
            messageActions = { entry ->
                messageActions(chats, chatId, entry, me, state.pinned?.id, scope, snackbar,
                    onReply = { replyTo = it }, onReact = { reacting = it }, onDelete = { deleting = it },
                    onEdit = { editing = it; draft = it.message.body },
                    onForward = { forwarding = it }, onInfo = { showingInfo = it })
            },
            onFailedTap = hooks.onFailedTap,
            onTitle = if (isGroup) { { page = GROUP_INFO_PAGE } } else null,
        )
    }

    // The thread on screen is the active one, so the store knows where new messages are read.
    DisposableEffect(chatId) {
        // Called before the store is asked for the latest page, so messages that arrive can be
        // counted as read here.
        store.setActive(chatId)
        onDispose {
            // Another thread may already have made itself active by the time this one is disposed.
            // This check keeps that other thread's registration from being cleared.
            if (store.currentChatId() == chatId) store.setActive(null)
            // Reads the current draft through its state holder, so whatever is in the composer at
            // the moment the thread closes is what gets saved.
            store.setDraft(chatId, draft)
        }
    }
    // `loadLatest` answers with an error text or null, and only a text is shown.
    LaunchedEffect(chatId) {
        store.loadLatest(chatId)?.let { snackbar.showSnackbar(it) }
    }

    // The list is drawn bottom-up, so index 0 is the newest message.
    val newestFirst = remember(state.entries) { state.entries.asReversed() }
    // The oldest message unread when the thread opened carries the unread divider.
    val unreadFrom = remember(chatId, state.loaded) { newestFirst.getOrNull(unreadAtOpen - 1)?.message?.id ?: 0L }
    // True when the last visible row is within three of the list's end. With the reversed layout
    // that end is the oldest loaded message. For example, with 50 rows, showing row 47 gives 47 >=
    // 47. An empty list gives 0 >= -3, which is also true.
    val nearOldest by remember {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 3
        }
    }
    // One voice note or audio file plays at a time; its bubble shows the position and the speed.
    val voicePlayer = rememberVoicePlayer()
    // Not keyed on `chatId`, so the chosen playback speed carries over to the next chat.
    val voiceSpeed = remember { mutableStateOf(1f) }
    val recorder = rememberVoiceRecorder()
    val recording = remember(chatId) { mutableStateOf(false) }
    // Holds the key of the entry playing now, or null. [retryDownload] sets and clears it, and the
    // rows compare it with their own key.
    val playingKey = remember(chatId) { mutableStateOf<String?>(null) }
    val voicePositions = remember(chatId) { mutableStateMapOf<String, Long>() }
    val quizBoard = remember(chatId) { mutableStateOf(false) }
    val viewOnceUrl = remember(chatId) { mutableStateOf("") }
    val scheduledCount = remember(chatId) { mutableIntStateOf(0) }
    var scheduling by remember(chatId) { mutableStateOf(false) }
    // Runs again whenever `page` changes, except when moving to the scheduled page, so closing
    // that page refreshes the count of scheduled messages.
    LaunchedEffect(chatId, page) { if (chats != null && page != SCHEDULED_PAGE) refreshScheduledCount(chats, chatId, scheduledCount) }
    // Nothing yet keeps notes, upload or download progress per message; the rows read them here.
    val notes = remember { mutableStateOf(emptyMap<String, String>()) }
    // The same map is passed for both progress parameters of the rows.
    val progress = remember { mutableStateOf(emptyMap<String, Float>()) }
    // Closures and coroutines started in an earlier composition read these holders, so they see
    // the current list and state rather than the ones captured when they started.
    val shown = rememberUpdatedState<List<ChatEntry>?>(newestFirst)
    val threadState = rememberUpdatedState(state)
    // A message of mine arriving at the bottom (text, file or poll) brings the list down to it.
    val myNewest = newestFirst.firstOrNull()?.message?.takeIf { it.senderId == me }?.id
    LaunchedEffect(myNewest) { if (myNewest != null) listState.scrollToItem(0) }
    // Also keyed on the entry count, so after an older page arrives, a reader still near the top
    // triggers the next page. The `loadingOlder` check prevents a second request while one is
    // running.
    LaunchedEffect(nearOldest, state.canLoadOlder, state.entries.size) {
        if (nearOldest && state.canLoadOlder && !state.loadingOlder) {
            store.loadOlder(chatId)?.let { snackbar.showSnackbar(it) }
        }
    }

    Scaffold(
        topBar = {
            val held = selected
            if (held != null) {
                // A message with a blank body, such as a file without a caption, is shown as
                // "Message". For clients that are not a `ChatStore`, the default slots supply the
                // actions.
                SelectionBar(held.message.body.ifBlank { "Message" }, onClose = { selected = null }, actions = slots.messageActions(held))
            } else TopAppBar(
                title = {
                    Text(title, slots.onTitle?.let { Modifier.clickable(onClick = it) } ?: Modifier, maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ChatThreadLambdas.backIconLambda)
                },
                actions = {
                    if (chats != null) IconButton(onClick = { searching = true }, content = ChatThreadLambdas.searchIconLambda)
                    // The chat store's threads have no menu entries of their own yet.
                    if (hooks.menu !== OfficeWhatsAppSingletons.instance.composableWithCallback) {
                        // The menu is drawn only when `hooks.menu` is some other instance than the
                        // shared default, checked by identity rather than by equality.
                        Box {
                            IconButton(onClick = { menuOpen = true }, content = ChatThreadLambdas.chatOptionsIconLambda)
                            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                                // The entries get a callback that closes the menu after they run.
                                hooks.menu { menuOpen = false }
                            }
                        }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).imePadding()) {
            state.pinned?.let { pinned ->
                Row(
                    Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceContainerHigh).clickable {
                        // The chat store's jump goes through `JumpToPinnedCoroutine` with the
                        // holders for the list, the highlight and the snackbar.
                        if (chats != null) scope.launch { JumpToPinnedCoroutine(chats, chatId, pinned, shown, scope, listState, highlightedState, snackbar).startCoroutine() }
                        else {
                            // Other clients can only scroll to a pinned message that is already
                            // loaded. If it is not, the tap does nothing.
                            val at = newestFirst.indexOfFirst { it.message.id == pinned.id }
                            if (at >= 0) scope.launch { listState.animateScrollToItem(at) }
                        }
                    }.padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Pinned: ${pinned.body}", Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    if (chats != null) {
                        // Passing true is the same value the menu's action gets when this message
                        // is the pinned one, so this button unpins it.
                        IconButton(
                            onClick = { scope.launch(block = ReplyLookupAction(chats, chatId, true, pinned, scope, snackbar)) },
                            content = ChatThreadLambdas.unpinLambda,
                        )
                    }
                }
            }
            // Provides the chat's look to the bubbles and draws the wallpaper under the list.
            ChatLookBox(look, Modifier.weight(1f).fillMaxWidth()) {
                // The spinner and the empty-state text sit over the list, which is still composed
                // under them.
                if (!state.loaded) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center).size(28.dp), strokeWidth = 2.5.dp)
                } else if (state.entries.isEmpty()) {
                    Text(
                        state.error ?: "No messages yet. Say hello!",
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // With the layout reversed, index 0 is drawn at the bottom, which is why scrolling
                // to item 0 shows the newest message.
                LazyColumn(
                    state = listState,
                    reverseLayout = true,
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    if (chats != null) {
                        // The rows of the app's own chats are the first commit's message rows.
                        val row = MessageItemContent(
                            newestFirst, newestFirst, threadState, selectedState, unreadFrom, unreadAtOpen, summary, hooks,
                            me.orEmpty(), isGroup, voicePositions, goVideo, scope, chats, chatId, openCard, listState, title,
                            notes, shown, voicePlayer, onOpenPhoto, playingKey, voiceSpeed, snackbar, progress, progress,
                            quizBoard, highlightedState, editingState, replyState, { uriHandler.openUri(it) }, viewOnceUrl,
                        )
                        // The stable keys keep each row's remembered state when new messages shift
                        // the indices, and the content type lets rows of one kind reuse each
                        // other's layout.
                        items(newestFirst.size, key = { newestFirst[it].key }, contentType = { contentTypeAt(newestFirst, me.orEmpty(), it) }) { index ->
                            row.invoke(this, index)
                        }
                    } else itemsIndexed(newestFirst, key = { _, entry -> entry.key }) { index, entry ->
                        // The office threads: a plain bubble, a long press quotes it.
                        val message = entry.message
                        // In the reversed list the next index is the older neighbour. It is null
                        // for the oldest loaded message, which therefore always starts a new day.
                        val older = newestFirst.getOrNull(index + 1)?.message
                        // The day chip sits above the first message of each day. For example, two
                        // messages on the same date give `newDay` false for the newer one.
                        val newDay = older == null || dayOf(older.sentAt) != dayOf(message.sentAt)
                        Column {
                            if (newDay) DayChip(DateFormatter.formatDayLabel(dayOf(message.sentAt)))
                            // A run starts at a new day or a change of sender. A long press quotes
                            // only messages that have been sent. Tapping a failed message saves it
                            // again through `persistEntry`, unless `hooks.onFailedTap` returns
                            // true.
                            ChatBubble(
                                entry, message.senderId == me, BubbleRun(newDay || older?.senderId != message.senderId, true), false,
                                { id -> names[id].orEmpty() }, highlighted == message.id, { replyTo = entry },
                                { if (entry.status == ChatStatus.SENT) replyTo = entry },
                                { if (!hooks.onFailedTap(entry)) store.persistEntry(chatId, entry) }, {}, {}, me,
                                onOpenPhoto = onOpenPhoto, files = ChatBubbleCallbacks(videoAction = goVideo, cardAction = openCard),
                            )
                            hooks.underBubble(entry, message.senderId == me)
                        }
                    }
                    // Placed after every message, so it appears at the top, where older pages
                    // arrive.
                    if (state.loadingOlder) {
                        item(key = "older") {
                            Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                            }
                        }
                    }
                }
                // Drawn over the list, which would otherwise take its clicks.
                if (chats != null && state.loaded && state.entries.isEmpty() && state.error != null) TextButton(
                    onClick = { scope.launch { FetchErrorCoroutine(chats, chatId, scope, snackbar).startCoroutine() } },
                    modifier = Modifier.align(Alignment.Center).padding(top = 96.dp),
                    content = ChatThreadLambdas.tryAgainButtonLambda,
                )
            }
            // The office threads add their own rows here, above the banners and the composer.
            hooks.aboveComposer()
            // Shown only while at least one message is scheduled, and a tap opens the scheduled
            // page.
            if (scheduledCount.intValue > 0) {
                Row(
                    Modifier.fillMaxWidth().clickable { page = SCHEDULED_PAGE }.padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
                ) {
                    ComposableSingletons.icon()
                    val n = scheduledCount.intValue
                    Text(if (n == 1) "1 scheduled message" else "$n scheduled messages", style = MaterialTheme.typography.bodySmall)
                }
            }
            // While editing, the banner shows the original text. Cancelling also empties the draft
            // that Edit filled in.
            editing?.let { edited ->
                Row(
                    Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceContainerHigh).padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Editing: ${edited.message.body}", Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    // Clears both so the composer returns to writing a new message.
                    IconButton(onClick = { editing = null; draft = "" }, content = ChatThreadLambdas.cancelIconLambda)
                }
            }
            // The quoted sender is shown as "You" when the message is the user's own.
            replyTo?.let { quoted ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        .padding(start = 16.dp, top = 6.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            if (quoted.message.senderId == me) "You" else quoted.message.senderName,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.W800,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Text(quoted.message.body, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    }
                    IconButton(onClick = { replyTo = null }) {
                        Icon(Icons.Filled.Close, contentDescription = "Cancel reply")
                    }
                }
            }
            // The word being typed after an @ narrows the group's members to mention.
            val mentionQuery = mentionWord.find(draft)?.groupValues?.get(1)
            // Leaves out the user and matches case-insensitively. An @ with nothing after it gives
            // an empty query, which every name contains, so the strip lists all members.
            val mentionable = if (mentionQuery == null) emptyList() else members.value.filter {
                it.id != me && it.name.contains(mentionQuery, ignoreCase = true)
            }
            val composerFocus = remember { FocusRequester() }
            // The strip shows only while someone matches the word being typed.
            if (mentionable.isNotEmpty()) MentionStrip(mentionable) { person ->
                draft = draft.dropLast(mentionQuery.orEmpty().length + 1) + "@${person.name} "
                // The same person picked twice is added only once, checked by user id.
                if (mentionPicks.none { it.userId == person.id }) mentionPicks += ChatMention(person.id, person.name)
                // Focus returns to the composer, so typing goes on after the inserted name.
                composerFocus.requestFocus()
            }
            // A draft set from outside the field (a picked mention, an edit) puts the cursor at its end.
            val field = composerField.takeIf { it.text == draft } ?: TextFieldValue(draft, TextRange(draft.length))
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While a voice note records, the attach button and the text field are hidden so
                // the recorder takes the row.
                if (!recording.value) {
                    if (chats != null) {
                        IconButton(onClick = { attaching = true }) { Icon(Icons.Filled.AttachFile, contentDescription = "Attach") }
                    }
                    OutlinedTextField(
                        value = field,
                        onValueChange = { composerField = it; draft = it.text },
                        modifier = Modifier.weight(1f).focusRequester(composerFocus),
                        placeholder = { Text("Message") },
                        maxLines = 5,
                        shape = RoundedCornerShape(24.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                }
                // An empty composer offers the voice note in place of send.
                if (chats != null && (recording.value || (draft.isBlank() && editing == null))) {
                    // While recording, the controls take all the remaining width.
                    Box(if (recording.value) Modifier.weight(1f) else Modifier) {
                        // A finished clip is sent in a coroutine, and an error text from the send
                        // goes to the snackbar.
                        VoiceNoteControls(recorder, recording, scope, snackbar) { clip ->
                            scope.launch { sendVoiceNote(chats, chatId, clip)?.let { say(scope, snackbar, it) } }
                        }
                    }
                } else {
                    // A written message can be scheduled for later in place of sending it now.
                    if (chats != null && editing == null) IconButton(
                        onClick = { scheduling = true },
                        modifier = Modifier.semantics { contentDescription = "Schedule message" },
                        content = ComposableSingletons.icon,
                    )
                    // The button is disabled while the draft is blank, so no branch below sends an
                    // empty message.
                    IconButton(
                        enabled = draft.isNotBlank(),
                        onClick = {
                            val edited = editing
                            if (edited != null && chats != null) {
                                // The save is started, but the banner and the draft are cleared
                                // right away, without waiting for it to finish.
                                val save = SaveAndNotifyTask(chats, chatId, edited, false, draft, snackbar)
                                scope.launch { save(scope) }
                                editing = null
                                draft = ""
                                return@IconButton
                            }
                            if (chats != null) {
                                // It gets the state holders themselves, not their current values,
                                // so it works from the draft, reply and pending message as they
                                // are when it runs.
                                SubmitFunctionRef(scope, chats, chatId, mentionPicks, hooks, draftState, replyState, snackbar, quoteState, pendingSent, listState)()
                                return@IconButton
                            }
                            store.sendMessage(chatId, draft, replyTo?.message)
                            draft = ""
                            replyTo = null
                            hooks.onSent()
                            scope.launch { listState.scrollToItem(0) }
                        },
                    ) {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
                    }
                }
            }
        }
    }
    // The delete and reaction dialogs exist only for the chat store's threads, because only
    // `messageActions` opens them.
    if (chats != null) {
        deleting?.let { entry ->
            AlertDialog(
                onDismissRequest = { deleting = null },
                title = ChatThreadLambdas.deleteMessageTitleLambda,
                confirmButton = {
                    Column(horizontalAlignment = Alignment.End) {
                        // Only the sender is offered deletion for everyone. Anyone may remove a
                        // message from their own view.
                        if (entry.message.senderId == me) {
                            TextButton(onClick = {
                                deleting = null
                                scope.launch(block = DeleteMessageAction(chats, chatId, entry.message, scope, snackbar))
                            }, content = ChatThreadLambdas.deleteForEveryoneLambda)
                        }
                        TextButton(onClick = {
                            deleting = null
                            scope.launch { chats.deleteMessage(chatId, entry.message.id, forEveryone = false)?.let { say(scope, snackbar, it) } }
                        }, content = ChatThreadLambdas.deleteForMeLambda)
                        // Each button first clears `deleting`, so the dialog closes before its
                        // action runs.
                        TextButton(onClick = { deleting = null }, content = ChatThreadLambdas.cancelButtonLambda)
                    }
                },
            )
        }
        reacting?.let { entry ->
            AlertDialog(
                onDismissRequest = { reacting = null },
                confirmButton = {},
                text = {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Picking an emoji closes the dialog first, then hands the emoji to the
                        // reaction handler.
                        quickReactions.forEach { emoji ->
                            TextButton(onClick = {
                                reacting = null
                                ReactionSelectHandler(entry.message, scope, me.orEmpty(), chats, chatId, entry, snackbar)(emoji)
                            }) { Text(emoji, style = MaterialTheme.typography.titleLarge) }
                        }
                    }
                },
            )
        }
    }
    // The sheet only starts a picker or opens the poll sheet. The files come back through
    // `onPicked`, which fills `picked`.
    if (chats != null && attaching) {
        AttachSheet(
            onDismiss = { attaching = false },
            onMedia = { mediaPicker.launch() },
            onDocument = { documentPicker.launch() },
            onAudio = { audioPicker.launch() },
            onPoll = { polling = true },
        )
    }
    // The draft is given to the sheet as its caption, so it is cleared once the sheet sends.
    if (chats != null) picked?.let { files ->
        SendFilesSheet(files, draft, onDismiss = { picked = null }) { items, caption, viewOnce ->
            picked = null
            draft = ""
            // The caption goes with the first file.
            scope.launch {
                // Files go one after another in a single coroutine. Only the first one carries the
                // caption, and a failed file is reported without stopping the ones after it.
                items.forEachIndexed { i, item ->
                    chats.sendFile(chatId, item.name, item.mimeType, item.kind, item.item.readBytes(), if (i == 0) caption else "", viewOnce)
                        ?.let { say(scope, snackbar, it) }
                }
            }
        }
    }
    // Scrolls only to a result that is already loaded. The highlight is set after the scroll ends,
    // so it appears once the bubble is in view.
    if (chats != null && searching) {
        SearchSheet(chatId, title, chats, me, onDismiss = { searching = false }) { found ->
            searching = false
            val at = newestFirst.indexOfFirst { it.message.id == found.id }
            if (at >= 0) scope.launch { listState.animateScrollToItem(at); highlighted = found.id }
            else say(scope, snackbar, "That message is too far up to show here.")
        }
    }
    // Only opened from the message menu. The current chat is left out of the targets.
    if (chats != null) forwarding?.let { entry ->
        val all by chats.chatsFlow().collectAsState()
        ForwardSheet(entry, all.filter { it.id != chatId }, chats, onDismiss = { forwarding = null }) { say(scope, snackbar, it) }
    }
    if (chats != null) showingInfo?.let { entry -> MessageInfoSheet(entry, chats) { showingInfo = null } }
    // The poll sheet closes only when `sendPoll` answers null. An error text stays in the sheet.
    if (chats != null && polling) {
        PollSheet(onDismiss = { polling = false }) { question, options, multiple -> chats.sendPoll(chatId, question, options, multiple) }
    }
    if (chats != null && scheduling) {
        // The sheet closes before scheduling starts. The helper gets the draft and reply holders
        // along with the scheduled count.
        scheduleSheet("Schedule message", onPick = { at ->
            scheduling = false
            scope.launch { scheduleDraft(chats, chatId, draft, at, replyState, scope, snackbar, draftState, scheduledCount) }
        }, onDismiss = { scheduling = false })
    }
    // Setting `page` back to the empty string closes it, and that also refreshes the scheduled
    // count.
    if (chats != null && page == SCHEDULED_PAGE) ScheduledMessagesPage(chats, chatId, onDismiss = { page = "" }) { say(scope, snackbar, it) }
    // The photo shows while its url is not empty, and dismissing it empties the url.
    if (viewOnceUrl.value.isNotEmpty()) ViewOncePhoto(viewOnceUrl.value) { viewOnceUrl.value = "" }
    if (chats != null && quizBoard.value) QuizBoardPage(chats, chatId, title) { quizBoard.value = false }
    // Needs the summary, so without it the group page cannot open. Leaving the group also leaves
    // the thread.
    if (chats != null && summary != null && page == GROUP_INFO_PAGE) {
        GroupInfoPage(chats, summary, onDismiss = { page = "" }, onLeft = onBack) { say(scope, snackbar, it) }
    }
    // The office threads open their pages (hand-off and the like) over the thread.
    hooks.pages(page, { page = it }, { page = "" })
}

/** One message alone as a chat bubble, for the office inbox's previews. */
@Composable
internal fun ThreadBubble(entry: ChatEntry, mine: Boolean, onLongPress: () -> Unit, onTapFailed: () -> Unit) {
    // Shows a single message as both the first and the last of its run, with no sender names and
    // no user id.
    ChatBubble(entry, mine, BubbleRun(first = true, last = true), false, { "" }, false, {}, onLongPress, onTapFailed, {}, {}, null)
}

private val quickReactions = listOf("👍", "❤️", "😂", "😮", "🙏")

/**
 * The long-press menu of one of the app's chat messages, as the thread's [ChatSlots] hands it to
 * the selection bar: reply, react and star as icons; pin, edit and delete in the menu.
 */
internal fun messageActions(
    store: ChatStore,
    chatId: String,
    entry: ChatEntry,
    me: String?,
    pinnedId: Long?,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    onReply: (ChatEntry) -> Unit,
    onReact: (ChatEntry) -> Unit,
    onDelete: (ChatEntry) -> Unit,
    onEdit: (ChatEntry) -> Unit,
    onForward: (ChatEntry) -> Unit = {},
    onInfo: (ChatEntry) -> Unit = {},
): List<MessageAction> {
    // The items are added in the order the selection bar receives them.
    val message = entry.message
    // A deleted message offers nothing but Delete.
    if (message.deleted) return listOf(MessageAction("Delete", Icons.Filled.Delete, isDestructive = true) { onDelete(entry) })
    return buildList {
        add(MessageAction("Reply", Icons.AutoMirrored.Filled.Reply, isSelected = true) { onReply(entry) })
        add(MessageAction("React", Icons.Filled.AddReaction, isSelected = true) { onReact(entry) })
        // The label shows the action the tap will take, and the work runs in its own coroutine
        // with errors reported to the snackbar.
        add(MessageAction(if (message.starred) "Unstar" else "Star", Icons.Filled.Star, isSelected = true) {
            scope.launch(block = StarMessageAction(store, chatId, entry, message, scope, snackbar))
        })
        // The boolean tells the action whether this message is the pinned one, so the same entry
        // either pins or unpins.
        add(MessageAction(if (pinnedId == message.id) "Unpin" else "Pin", Icons.Filled.PushPin) {
            scope.launch(block = ReplyLookupAction(store, chatId, pinnedId == message.id, message, scope, snackbar))
        })
        add(MessageAction("Forward", Icons.AutoMirrored.Filled.Forward) { onForward(entry) })
        // Info and Edit are offered only for the user's own messages.
        if (message.senderId == me) add(MessageAction("Info", Icons.Filled.Info) { onInfo(entry) })
        if (message.senderId == me) add(MessageAction("Edit", Icons.Filled.Edit) { onEdit(entry) })
        add(MessageAction("Delete", Icons.Filled.Delete, isDestructive = true) { onDelete(entry) })
    }
}

/**
 * The values `page` takes for the pages this file opens, with the empty string meaning no page.
 */
private const val GROUP_INFO_PAGE = "group-info"
private const val SCHEDULED_PAGE = "scheduled"


/** Holds the long-pressed entry, which the selection bar shows. */
internal fun setSelectedChat(selected: MutableState<ChatEntry?>, entry: ChatEntry?) {
    selected.value = entry
}

/** The notes kept per entry key, which a long press shows. */
internal fun getPresence(presence: State<Map<String, String>>): Map<String, String> = presence.value

/** The entry being edited. */
internal fun setCurrentChat(currentChat: MutableState<ChatEntry?>, entry: ChatEntry?) {
    currentChat.value = entry
}

/** The entry the composer replies to. */
internal fun setActiveChat(activeChat: MutableState<ChatEntry?>, entry: ChatEntry?) {
    activeChat.value = entry
}

/** Scrolls the thread to the message with this id and marks it, or says it is not loaded. */
internal fun jumpTo(
    messages: State<List<ChatEntry>?>,
    scope: CoroutineScope,
    listState: LazyListState,
    lastRead: MutableLongState,
    snackbar: SnackbarHostState,
    timestamp: Long,
) {
    // Looks for a message whose id equals `timestamp` in the list as drawn, so the index found is
    // also the index of its row.
    val at = messages.value.orEmpty().indexOfFirst { it.message.id == timestamp }
    // A message that is not loaded yet cannot be scrolled to, so the user is told instead.
    if (at < 0) {
        say(scope, snackbar, "That message is too far up to show here.")
        return
    }
    scope.launch {
        listState.animateScrollToItem(at)
        // Set after the scroll finishes, so the mark appears once the message is on screen.
        lastRead.longValue = timestamp
    }
}

/**
 * Plays the voice note or audio file of [entry], or stops it when it is the one playing; while it
 * plays, its position is kept in [downloads] under its key.
 */
internal fun retryDownload(
    player: VoicePlayer,
    downloads: SnapshotStateMap<String, Long>,
    state: MutableState<String?>,
    scope: CoroutineScope,
    store: ChatStore,
    entry: ChatEntry,
) {
    // The remote url is used before the local uri. With neither, and the entry not playing, the
    // call does nothing.
    val source = entry.message.media?.url ?: entry.message.media?.localUri
    // Tapping the entry that is playing stops it rather than starting it again.
    if (state.value == entry.key) {
        player.stop2()
        state.value = null
    } else if (source != null) {
        // Resets the position to 0 and records this entry as playing before playback begins.
        downloads[entry.key] = 0L
        state.value = entry.key
        // The end callback clears the key only if this entry is still the one playing, so it does
        // not clear an entry started after it.
        player.play(source, entry.message.media?.durationMs ?: 0L) { if (state.value == entry.key) state.value = null }
        // Updates the position every 200 ms, about five times a second. The loop ends once the key
        // changes, whether by stop, by the end of playback or by another entry starting.
        scope.launch {
            while (state.value == entry.key) {
                downloads[entry.key] = player.getPosition()
                delay(200)
            }
        }
    }
}

/**
 * Opens the view-once message of [entry] once: a video plays through [openVideo], a photo shows
 * while [photoUrl] holds its url; a refusal is said in [snackbar].
 */
internal fun refreshChatWithCallback(
    scope: CoroutineScope,
    store: ChatStore,
    chatId: String,
    openVideo: (String) -> Unit,
    photoUrl: MutableState<String>,
    snackbar: SnackbarHostState,
    entry: ChatEntry,
) {
    scope.launch {
        // A message of type "video" opens through `openVideo`. Anything else is shown as a photo,
        // and a failure shows its message, or an empty text when it has none.
        store.openViewOnce(chatId, entry.message.id)
            .onSuccess { url -> if (entry.message.type == "video") openVideo(url) else photoUrl.value = url }
            .onFailure { say(scope, snackbar, it.message.orEmpty()) }
    }
}

/** An @ and the word being typed after it, at the end of the composer's text. */
private val mentionWord = Regex("(?:^|\\s)@([^\\s@]*)$")

/** Every member of the group [chatId], page by page; the pages loaded so far when one fails. */
private suspend fun loadAllMembers(store: ChatStore, chatId: String): List<ChatMember> {
    // The offset of each page request is the number of members already loaded, so pages of 50 ask
    // from 0, then 50, then 100.
    val all = mutableListOf<ChatMember>()
    do {
        // A failed page ends the loop and keeps whatever was loaded before it.
        val page = store.loadMembers(chatId, all.size).getOrNull() ?: break
        all += page.members
    } while (page.hasMore && page.members.isNotEmpty())
    return all
}

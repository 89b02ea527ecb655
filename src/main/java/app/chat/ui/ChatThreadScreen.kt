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
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import app.media.rememberVoicePlayer
import app.media.VoiceRecorder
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
    val chatId = conversationId
    val onBack = goBack
    val onOpenPhoto = goPhoto
    val uriHandler = LocalUriHandler.current
    var highlighted by remember(chatId) { mutableStateOf(0L) }
    var attaching by remember { mutableStateOf(false) }
    var searching by remember { mutableStateOf(false) }
    var forwarding by remember { mutableStateOf<ChatEntry?>(null) }
    var showingInfo by remember { mutableStateOf<ChatEntry?>(null) }
    var polling by remember { mutableStateOf(false) }
    var picked by remember { mutableStateOf<List<PlatformFile>?>(null) }
    val onPicked: (List<PlatformFile>?) -> Unit = { files -> if (!files.isNullOrEmpty()) picked = files }
    val mediaPicker = rememberFilePickerLauncher(type = FileKitType.ImageAndVideo, mode = FileKitMode.Multiple(), onResult = onPicked)
    val documentPicker = rememberFilePickerLauncher(type = FileKitType.File(), mode = FileKitMode.Multiple(), onResult = onPicked)
    val audioPicker = rememberFilePickerLauncher(
        type = FileKitType.File(listOf("mp3", "m4a", "wav", "ogg", "aac")), mode = FileKitMode.Multiple(), onResult = onPicked,
    )
    val store: ChatClient = LocalChatClient.current ?: chatStore()
    val state by store.thread(chatId).collectAsState()
    var menuOpen by remember { mutableStateOf(false) }
    var page by remember(chatId) { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    val me = remember(store) { store.myId() }
    var draft by remember(chatId) { mutableStateOf("") }
    var replyTo by remember(chatId) { mutableStateOf<ChatMessage?>(null) }
    // The app's own chats get the message menu; the office threads bring their hooks instead.
    val chats = store as? ChatStore
    val summary = remember(chats, chatId) { chats?.chatsFlow()?.value?.firstOrNull { it.id == chatId } }
    val isGroup = summary?.isGroup == true
    // Taken when the thread opens, before it is marked read.
    val unreadAtOpen = remember(chatId) { summary?.unreadCount ?: 0 }
    val names = remember(state.entries) { state.entries.associate { it.message.senderId to it.message.senderName } }
    var selected by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var editing by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var deleting by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var reacting by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    val slots = remember(chats, chatId, state.pinned) {
        if (chats == null) ChatSlots() else ChatSlots(
            messageActions = { entry ->
                messageActions(chats, chatId, entry, me, state.pinned?.id, scope, snackbar,
                    onReply = { replyTo = it.message }, onReact = { reacting = it }, onDelete = { deleting = it },
                    onEdit = { editing = it; draft = it.message.body },
                    onForward = { forwarding = it }, onInfo = { showingInfo = it })
            },
            onFailedTap = hooks.onFailedTap,
            onTitle = if (isGroup) { { page = GROUP_INFO_PAGE } } else null,
        )
    }

    // The thread on screen is the active one, so the store knows where new messages are read.
    DisposableEffect(chatId) {
        store.setActive(chatId)
        onDispose {
            if (store.currentChatId() == chatId) store.setActive(null)
            store.setDraft(chatId, draft)
        }
    }
    LaunchedEffect(chatId) {
        store.loadLatest(chatId)?.let { snackbar.showSnackbar(it) }
    }

    // The list is drawn bottom-up, so index 0 is the newest message.
    val newestFirst = remember(state.entries) { state.entries.asReversed() }
    val nearOldest by remember {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 3
        }
    }
    // One voice note or audio file plays at a time; its bubble shows the position and the speed.
    val voicePlayer = rememberVoicePlayer()
    val voiceSpeed = remember { mutableStateOf(1f) }
    val recorder = remember { VoiceRecorder() }
    val recording = remember(chatId) { mutableStateOf(false) }
    DisposableEffect(recorder) { onDispose { recorder.cancel() } }
    var playingId by remember(chatId) { mutableStateOf<Long?>(null) }
    var voicePosition by remember(chatId) { mutableStateOf(0L) }
    LaunchedEffect(playingId) {
        while (playingId != null) {
            voicePosition = voicePlayer.getPosition()
            delay(200)
        }
    }
    val playVoice: (ChatMessage) -> Unit = { message ->
        val source = message.media?.url ?: message.media?.localUri
        if (playingId == message.id) {
            voicePlayer.stop2()
            playingId = null
        } else if (source != null) {
            voicePosition = 0L
            playingId = message.id
            voicePlayer.play(source, 0L) { if (playingId == message.id) playingId = null }
        }
    }
    // A message of mine arriving at the bottom (text, file or poll) brings the list down to it.
    val myNewest = newestFirst.firstOrNull()?.message?.takeIf { it.senderId == me }?.id
    LaunchedEffect(myNewest) { if (myNewest != null) listState.scrollToItem(0) }
    LaunchedEffect(nearOldest, state.canLoadOlder, state.entries.size) {
        if (nearOldest && state.canLoadOlder && !state.loadingOlder) {
            store.loadOlder(chatId)?.let { snackbar.showSnackbar(it) }
        }
    }

    Scaffold(
        topBar = {
            val held = selected
            if (held != null) {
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
                        Box {
                            IconButton(onClick = { menuOpen = true }, content = ChatThreadLambdas.chatOptionsIconLambda)
                            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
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
                        val at = newestFirst.indexOfFirst { it.message.id == pinned.id }
                        if (at >= 0) scope.launch { listState.animateScrollToItem(at) }
                    }.padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Pinned: ${pinned.body}", Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    if (chats != null) {
                        IconButton(
                            onClick = { scope.launch(block = ReplyLookupAction(chats, chatId, true, pinned, scope, snackbar)) },
                            content = ChatThreadLambdas.unpinLambda,
                        )
                    }
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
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
                LazyColumn(
                    state = listState,
                    reverseLayout = true,
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    itemsIndexed(newestFirst, key = { _, entry -> entry.key }) { index, entry ->
                        val message = entry.message
                        val mine = message.senderId == me
                        // The list runs newest first, so index + 1 is the older neighbour; the day
                        // chip goes on the oldest message of each day.
                        val older = newestFirst.getOrNull(index + 1)?.message
                        val newer = newestFirst.getOrNull(index - 1)?.message
                        val day = dayOf(message.sentAt)
                        val newDay = if (older == null) !state.canLoadOlder else dayOf(older.sentAt) != day
                        val run = BubbleRun(
                            first = newDay || older?.senderId != message.senderId,
                            last = newer == null || newer.senderId != message.senderId || dayOf(newer.sentAt) != day,
                        )
                        Column {
                            if (newDay) DayChip(DateFormatter.formatDayLabel(day))
                            if (index == unreadAtOpen - 1) UnreadDivider(unreadAtOpen)
                            ChatBubble(
                                item = entry,
                                mine = mine,
                                run = run,
                                read = false,
                                senderName = { id -> if (id == me) "You" else names[id].orEmpty() },
                                highlight = highlighted == message.id,
                                onReply = { replyTo = message },
                                onLongPress = {
                                    if (entry.status == ChatStatus.SENT) {
                                        if (chats != null) selected = entry else replyTo = message
                                    }
                                },
                                onTapFailed = {
                                    if (chats != null) SendFallbackRunnable(hooks, entry, chats, chatId)()
                                    else if (!hooks.onFailedTap(entry)) store.persistEntry(chatId, entry)
                                },
                                onQuoteClick = { id ->
                                    val at = newestFirst.indexOfFirst { it.message.id == id }
                                    if (at >= 0) scope.launch { listState.animateScrollToItem(at); highlighted = id }
                                },
                                onReactionClick = { emoji ->
                                    if (chats != null) ReactionSelectHandler(message, scope, me.orEmpty(), chats, chatId, entry, snackbar)(emoji)
                                },
                                me = me,
                                showSender = isGroup && run.first,
                                voice = if (playingId == message.id) VoiceUi(true, voicePosition, voiceSpeed.value)
                                else VoiceUi(false, 0L, voiceSpeed.value).takeIf { it.speed != 1f },
                                onPlayVoice = { playVoice(message) },
                                onVoiceSpeed = PlaybackSpeedAction(voicePlayer, voiceSpeed),
                                onOpenPhoto = onOpenPhoto,
                                files = if (chats == null) ChatBubbleCallbacks(videoAction = goVideo, cardAction = openCard) else ChatBubbleCallbacks(
                                    videoAction = goVideo,
                                    pollAction = PollVoteToggle(message, entry, scope, chats, chatId, snackbar),
                                    eventAction = EventChoiceToggle(entry, message, scope, chats, chatId, snackbar),
                                    cardAction = openCard,
                                    quizAction = OptionAnswerHandler(scope, chats, chatId, entry, snackbar),
                                    quizState = { page = QUIZ_BOARD_PAGE },
                                    linkAction = { uriHandler.openUri(it) },
                                ),
                            )
                            hooks.underBubble(entry, mine)
                        }
                    }
                    if (state.loadingOlder) {
                        item(key = "older") {
                            Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                            }
                        }
                    }
                }
            }
            hooks.aboveComposer()
            editing?.let { edited ->
                Row(
                    Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceContainerHigh).padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Editing: ${edited.message.body}", Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    IconButton(onClick = { editing = null; draft = "" }, content = ChatThreadLambdas.cancelIconLambda)
                }
            }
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
                            if (quoted.senderId == me) "You" else quoted.senderName,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.W800,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Text(quoted.body, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    }
                    IconButton(onClick = { replyTo = null }) {
                        Icon(Icons.Filled.Close, contentDescription = "Cancel reply")
                    }
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (!recording.value) {
                    if (chats != null) {
                        IconButton(onClick = { attaching = true }) { Icon(Icons.Filled.AttachFile, contentDescription = "Attach") }
                    }
                    OutlinedTextField(
                        value = draft,
                        onValueChange = { draft = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("Message") },
                        maxLines = 5,
                        shape = RoundedCornerShape(24.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                }
                // An empty composer offers the voice note in place of send.
                if (chats != null && (recording.value || (draft.isBlank() && editing == null))) {
                    Box(if (recording.value) Modifier.weight(1f) else Modifier) {
                        VoiceNoteControls(recorder, recording, scope, snackbar) { clip ->
                            scope.launch { sendVoiceNote(chats, chatId, clip)?.let { say(scope, snackbar, it) } }
                        }
                    }
                } else IconButton(
                    enabled = draft.isNotBlank(),
                    onClick = {
                        val edited = editing
                        if (edited != null && chats != null) {
                            val save = SaveAndNotifyTask(chats, chatId, edited, false, draft, snackbar)
                            scope.launch { save(scope) }
                            editing = null
                            draft = ""
                            return@IconButton
                        }
                        store.sendMessage(chatId, draft, replyTo)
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
    if (chats != null) {
        deleting?.let { entry ->
            AlertDialog(
                onDismissRequest = { deleting = null },
                title = ChatThreadLambdas.deleteMessageTitleLambda,
                confirmButton = {
                    Column(horizontalAlignment = Alignment.End) {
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
    if (chats != null && attaching) {
        AttachSheet(
            onDismiss = { attaching = false },
            onMedia = { mediaPicker.launch() },
            onDocument = { documentPicker.launch() },
            onAudio = { audioPicker.launch() },
            onPoll = { polling = true },
        )
    }
    if (chats != null) picked?.let { files ->
        SendFilesSheet(files, draft, onDismiss = { picked = null }) { items, caption, viewOnce ->
            picked = null
            draft = ""
            // The caption goes with the first file.
            scope.launch {
                items.forEachIndexed { i, item ->
                    chats.sendFile(chatId, item.name, item.mimeType, item.kind, item.item.readBytes(), if (i == 0) caption else "", viewOnce)
                        ?.let { say(scope, snackbar, it) }
                }
            }
        }
    }
    if (chats != null && searching) {
        SearchSheet(chatId, title, chats, me, onDismiss = { searching = false }) { found ->
            searching = false
            val at = newestFirst.indexOfFirst { it.message.id == found.id }
            if (at >= 0) scope.launch { listState.animateScrollToItem(at); highlighted = found.id }
        }
    }
    if (chats != null) forwarding?.let { entry ->
        val all by chats.chatsFlow().collectAsState()
        ForwardSheet(entry, all.filter { it.id != chatId }, chats, onDismiss = { forwarding = null }) { say(scope, snackbar, it) }
    }
    if (chats != null) showingInfo?.let { entry -> MessageInfoSheet(entry, chats) { showingInfo = null } }
    if (chats != null && polling) {
        PollSheet(onDismiss = { polling = false }) { question, options, multiple -> chats.sendPoll(chatId, question, options, multiple) }
    }
    if (chats != null && page == QUIZ_BOARD_PAGE) QuizBoardPage(chats, chatId, title) { page = "" }
    if (chats != null && summary != null && page == GROUP_INFO_PAGE) {
        GroupInfoPage(chats, summary, onDismiss = { page = "" }, onLeft = onBack) { say(scope, snackbar, it) }
    }
    // The office threads open their pages (hand-off and the like) over the thread.
    hooks.pages(page, { page = it }, { page = "" })
}

/** One message alone as a chat bubble, for the office inbox's previews. */
@Composable
internal fun ThreadBubble(entry: ChatEntry, mine: Boolean, onLongPress: () -> Unit, onTapFailed: () -> Unit) {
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
    val message = entry.message
    if (message.deleted) return listOf(MessageAction("Delete", Icons.Filled.Delete, isDestructive = true) { onDelete(entry) })
    return buildList {
        add(MessageAction("Reply", Icons.AutoMirrored.Filled.Reply, isSelected = true) { onReply(entry) })
        add(MessageAction("React", Icons.Filled.AddReaction, isSelected = true) { onReact(entry) })
        add(MessageAction(if (message.starred) "Unstar" else "Star", Icons.Filled.Star, isSelected = true) {
            scope.launch(block = StarMessageAction(store, chatId, entry, message, scope, snackbar))
        })
        add(MessageAction(if (pinnedId == message.id) "Unpin" else "Pin", Icons.Filled.PushPin) {
            scope.launch(block = ReplyLookupAction(store, chatId, pinnedId == message.id, message, scope, snackbar))
        })
        add(MessageAction("Forward", Icons.AutoMirrored.Filled.Forward) { onForward(entry) })
        if (message.senderId == me) add(MessageAction("Info", Icons.Filled.Info) { onInfo(entry) })
        if (message.senderId == me) add(MessageAction("Edit", Icons.Filled.Edit) { onEdit(entry) })
        add(MessageAction("Delete", Icons.Filled.Delete, isDestructive = true) { onDelete(entry) })
    }
}

private const val QUIZ_BOARD_PAGE = "quiz-board"
private const val GROUP_INFO_PAGE = "group-info"

/** The local day of a message's time, for the day chips. */
private fun dayOf(millis: Long): LocalDate =
    Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault()).date

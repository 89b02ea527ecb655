package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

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
    var selected by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var editing by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var deleting by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    var reacting by remember(chatId) { mutableStateOf<ChatEntry?>(null) }
    val slots = remember(chats, chatId, state.pinned) {
        if (chats == null) ChatSlots() else ChatSlots(
            messageActions = { entry ->
                messageActions(chats, chatId, entry, me, state.pinned?.id, scope, snackbar,
                    onReply = { replyTo = it.message }, onReact = { reacting = it }, onDelete = { deleting = it },
                    onEdit = { editing = it; draft = it.message.body })
            },
            onFailedTap = hooks.onFailedTap,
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
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ChatThreadLambdas.backIconLambda)
                },
                actions = {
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
                    items(newestFirst, key = { it.key }) { entry ->
                        ThreadBubble(
                            entry = entry,
                            mine = entry.message.senderId == me,
                            onLongPress = {
                                if (entry.status == ChatStatus.SENT) {
                                    if (chats != null) selected = entry else replyTo = entry.message
                                }
                            },
                            onTapFailed = {
                                if (chats != null) SendFallbackRunnable(hooks, entry, chats, chatId)()
                                else if (!hooks.onFailedTap(entry)) store.persistEntry(chatId, entry)
                            },
                        )
                        hooks.underBubble(entry, entry.message.senderId == me)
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
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Message") },
                    maxLines = 5,
                    shape = RoundedCornerShape(24.dp),
                )
                Spacer(Modifier.width(4.dp))
                IconButton(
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
    // The office threads open their pages (hand-off and the like) over the thread.
    hooks.pages(page, { page = it }, { page = "" })
}

@Composable
internal fun ThreadBubble(entry: ChatEntry, mine: Boolean, onLongPress: () -> Unit, onTapFailed: () -> Unit) {
    val message = entry.message
    val bubbleColor = if (mine) MaterialTheme.colorScheme.primaryContainer
    else MaterialTheme.colorScheme.surfaceContainerHighest
    val contentColor = if (mine) MaterialTheme.colorScheme.onPrimaryContainer
    else MaterialTheme.colorScheme.onSurface
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 10.dp),
        horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
    ) {
        Column(
            Modifier
                .widthIn(max = 480.dp)
                .background(bubbleColor, RoundedCornerShape(16.dp))
                .combinedClickable(
                    onLongClick = onLongPress,
                    onClick = { if (entry.status == ChatStatus.FAILED) onTapFailed() },
                )
                .padding(horizontal = 11.dp, vertical = 7.dp),
        ) {
            if (!mine && message.senderName.isNotBlank()) {
                Text(
                    message.senderName,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.W800,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            message.replyTo?.let { quoted ->
                Text(
                    quoted.text,
                    modifier = Modifier
                        .padding(vertical = 3.dp)
                        .background(contentColor.copy(alpha = 0.07f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = contentColor.copy(alpha = 0.75f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                if (message.deleted) "This message was deleted" else message.body,
                color = if (message.deleted) contentColor.copy(alpha = 0.6f) else contentColor,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (message.reactions.isNotEmpty()) {
                Text(
                    message.reactions.groupingBy { it.emoji }.eachCount().entries.joinToString("  ") { (e, n) -> if (n > 1) "$e $n" else e },
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Text(
                when (entry.status) {
                    ChatStatus.SENDING -> "Sending…"
                    else -> (if (message.starred) "★ " else "") + (if (message.edited != null) "Edited " else "") + timeOf(message.sentAt)
                },
                modifier = Modifier.align(Alignment.End),
                color = contentColor.copy(alpha = 0.6f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        if (entry.status == ChatStatus.FAILED) {
            Text(
                "Not sent. Tap to try again",
                modifier = Modifier.padding(top = 2.dp, end = 4.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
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
        if (message.senderId == me) add(MessageAction("Edit", Icons.Filled.Edit) { onEdit(entry) })
        add(MessageAction("Delete", Icons.Filled.Delete, isDestructive = true) { onDelete(entry) })
    }
}

private val threadTimeFormat = DateTimeFormatter.ofPattern("HH:mm")

private fun timeOf(millis: Long): String =
    threadTimeFormat.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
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
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    // The chat store's threads have no menu entries of their own yet.
                    if (hooks.menu !== OfficeWhatsAppSingletons.instance.composableWithCallback) {
                        Box {
                            IconButton(onClick = { menuOpen = true }) {
                                Icon(Icons.Filled.MoreVert, contentDescription = "More options")
                            }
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
                            onLongPress = { if (entry.status == ChatStatus.SENT) replyTo = entry.message },
                            onTapFailed = {
                                if (!hooks.onFailedTap(entry)) store.persistEntry(chatId, entry)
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
            Text(message.body, color = contentColor, style = MaterialTheme.typography.bodyMedium)
            Text(
                when (entry.status) {
                    ChatStatus.SENDING -> "Sending…"
                    else -> timeOf(message.sentAt)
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

private val threadTimeFormat = DateTimeFormatter.ofPattern("HH:mm")

private fun timeOf(millis: Long): String =
    threadTimeFormat.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

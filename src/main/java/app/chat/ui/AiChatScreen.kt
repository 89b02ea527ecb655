/*
 * Shows the assistant's chat and feeds it from an injected AiStore, whose items, sending flag and
 * error are collected as Compose state so every change redraws the screen. Chat rows are drawn by
 * a ChatItemRenderer built from the current items. The send button goes through a SendMessageRef
 * built from the same store, text field state and pending flag that `send` takes. `renderQuestion`
 * and `Answer` draw the two kinds of bubble, and `Answer` keeps its own edit-dialog state.
 * Starting a new chat always passes through a confirmation dialog before StartChatSuspend runs in
 * the screen's coroutine scope.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatCardItem
import com.selvario.chat.ai.AiChatMessageItem
import com.selvario.chat.ai.AiStore
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * The AI assistant's chat: questions on the right, answers on the left, "typing…" under the title
 * while an answer is awaited. A failed question is asked again with a tap; an answer's edit button
 * changes the question it answers. The menu starts a new chat. [openCard] is for cards in answers,
 * which this assistant does not send yet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiChatScreen(onBack: () -> Unit, openCard: (ChatCardItem, CardAction) -> Unit) {
    // The store comes from the Koin container, so this screen and anything else injecting AiStore
    // work on the same object only if Koin provides it as a single instance.
    val store = koinInject<AiStore>()
    // Collecting as state subscribes for as long as the screen is composed; a new items list
    // recomposes the list and also re-keys the scroll effect below.
    val items by store.items.collectAsState()
    val sending by store.sending.collectAsState()
    val error by store.error.collectAsState()
    // Remembered so queued snackbars survive recomposition; both effects below and the new-chat
    // action post into this one host.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Kept as a MutableState rather than a delegated var because the state object itself is handed
    // to the send callback, which clears it.
    val inputText = remember { mutableStateOf("") }
    // Guard flag that `send` raises around `store.ask`; while it is true, any further send returns
    // early.
    val pending = remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    var confirmNew by remember { mutableStateOf(false) }

    // Keyed on the store, so the history is loaded once per store instance, not on every
    // recomposition; a non-null result from `load` is shown as a snackbar.
    LaunchedEffect(store) { store.load()?.let { snackbar.showSnackbar(it) } }
    // Re-keyed on each new error value, so a changed error cancels the previous effect and shows
    // the new text, while the same error emitted again is not shown twice.
    LaunchedEffect(error) { error?.let { snackbar.showSnackbar(it) } }
    // Keyed on the count, so it scrolls only when an item is added or removed, not when an item's
    // content changes. With 5 items it scrolls to index 4; the "hello" row is absent whenever
    // items exist, so that index is the last chat item.
    LaunchedEffect(items.size) { if (items.isNotEmpty()) listState.animateScrollToItem(items.size - 1) }

    // Rebuilt only when the store changes; the first argument, true, matches the `enabled` flag
    // that `send` checks.
    val onSend = remember(store) { SendMessageRef(true, store, inputText, pending) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Ask the assistant")
                        // The Boolean `sending` is the animation's target state, so the subtitle
                        // animates each time a request starts or ends.
                        AnimatedContent(sending, label = "typing", content = AiChatComposables.labelLambda)
                    }
                },
                navigationIcon = { IconButton(onClick = onBack, content = AiChatComposables.backIconLambda) },
                actions = {
                    Box {
                        IconButton(onClick = { menuOpen = true }, content = AiChatComposables.moreOptionsIconLambda)
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // The item does not start a chat itself; it closes the menu and raises
                            // `confirmNew`, which shows the dialog at the end of the screen.
                            DropdownMenuItem(
                                text = AiChatComposables.newChatLambda,
                                leadingIcon = AiChatComposables.moreIconLambda,
                                onClick = {
                                    menuOpen = false
                                    confirmNew = true
                                },
                            )
                        }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        BoxWithConstraints(Modifier.fillMaxSize().padding(pad).imePadding()) {
            // Shadows the constraint's `maxWidth` with 80% of it as a plain Float of dp. For
            // example, 400 dp of space gives 320f, which the bubbles turn back into `widthIn(max =
            // 320.dp)`.
            val maxWidth = maxWidth.value * 0.8f
            // Built anew on each recomposition, so it always renders from the latest `items` list
            // and width.
            val renderer = ChatItemRenderer(items, maxWidth, store) {}
            Column(Modifier.fillMaxSize()) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The greeting row appears only in an empty chat and disappears as soon as the
                    // first item arrives.
                    if (items.isEmpty()) {
                        item(key = "hello") {
                            Text(
                                "Ask about your courses, tests or fees.",
                                modifier = Modifier.fillMaxWidth().padding(24.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // Rows are keyed by item id, so ids must be unique within the list; LazyColumn
                    // rejects duplicate keys.
                    items(items.size, key = { items[it].id }) { index ->
                        with(renderer) { renderItem(index) }
                    }
                    // The typing row is added after the last item and is not the target of the
                    // scroll effect, which only scrolls to the last chat item.
                    if (sending) item(key = "typing", content = AiChatComposables.boxContentLambda)
                }
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = inputText.value,
                        onValueChange = { inputText.value = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("Ask a question") },
                        maxLines = 5,
                        shape = RoundedCornerShape(24.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                    // Disabling the button on blank text mirrors the blank check in `send`, so
                    // whitespace is never asked.
                    IconButton(enabled = inputText.value.isNotBlank(), onClick = { onSend(inputText.value) }) {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
                    }
                }
            }
        }
    }

    if (confirmNew) {
        // On confirm, the dialog closes before the new chat starts; the launch runs in the
        // screen's scope, so it keeps going after the dialog leaves composition.
        AlertDialog(
            onDismissRequest = { confirmNew = false },
            title = AiChatComposables.startNewChatLambda,
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmNew = false
                        scope.launch { StartChatSuspend(store, snackbar).invoke(this) }
                    },
                    content = AiChatComposables.newChatButtonLambda,
                )
            },
            dismissButton = { TextButton(onClick = { confirmNew = false }, content = AiChatComposables.cancelLambda) },
        )
    }
}

/** Asks [text] unless sending is off or it is blank; the field is cleared. */
internal fun send(
    enabled: Boolean,
    store: AiStore,
    inputText: MutableState<String>,
    pending: MutableState<Boolean>,
    text: String,
) {
    // Returns without touching the field when sending is disabled, the text is blank or a send is
    // already in progress.
    if (!enabled || text.isBlank() || pending.value) return
    pending.value = true
    // The field is cleared before `ask`, so the box is already empty by the time the question
    // shows up in the list.
    inputText.value = ""
    store.ask(text)
    // The flag is lowered right after `ask` returns, so it covers only the duration of that call.
    pending.value = false
}

/** The user's question, on the right; a failed one says so and is asked again with a tap. */
@Composable
internal fun renderQuestion(item: AiChatMessageItem, maxWidth: Float, onResend: () -> Unit) {
    // End alignment puts the question bubble on the right of the full-width column.
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp), horizontalAlignment = Alignment.End) {
        // The modifier order matters: background comes before `clickable` and padding comes after,
        // so the whole coloured bubble, padding included, is the tap target. The bubble can only
        // be tapped when the item failed.
        Text(
            item.question.text,
            modifier = Modifier
                .widthIn(max = maxWidth.dp)
                .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(16.dp))
                .clickable(enabled = item.failed, onClick = onResend)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
        if (item.failed) {
            Text(
                "Not sent. Tap to try again",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * The assistant's answer, on the left, with [content] under it and an edit button that changes the
 * question it answers.
 */
@Composable
internal fun Answer(item: AiChatMessageItem, maxWidth: Float, content: @Composable () -> Unit, onEdit: (String) -> Unit) {
    // A null value hides the dialog; any string, even an empty one, shows it with that text in the
    // field.
    var editing by remember { mutableStateOf<String?>(null) }
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp), verticalAlignment = Alignment.Top) {
        Column(
            Modifier
                .widthIn(max = maxWidth.dp)
                .background(MaterialTheme.colorScheme.surfaceContainerHighest, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(item.question.text, color = MaterialTheme.colorScheme.onSurface)
            content()
        }
        // Opens the dialog with an empty field rather than the current question, so the user types
        // the new question from scratch.
        IconButton(onClick = { editing = "" }, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Filled.Edit, contentDescription = "Edit the question", Modifier.size(16.dp))
        }
    }
    // `text` is the live field value; each keystroke writes `editing`, and this recomposes the
    // dialog with the new text.
    editing?.let { text ->
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text("Change your question") },
            text = { OutlinedTextField(value = text, onValueChange = { editing = it }) },
            confirmButton = {
                TextButton(
                    enabled = text.isNotBlank(),
                    onClick = {
                        onEdit(text)
                        editing = null
                    },
                ) { Text("Ask again") }
            },
            dismissButton = { TextButton(onClick = { editing = null }, content = AiChatComposables.cancelLambda) },
        )
    }
}

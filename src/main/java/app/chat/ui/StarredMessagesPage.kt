/*
 * Shows the user's starred messages across chats, with a search box above them. A change of query
 * restarts a debounced load through StarredItemsAction, and reaching the last row runs
 * StarredSyncCoroutine. The loading, query, items and error values are plain MutableStates that
 * are handed to those helpers. loadStarredPageEntry is a loader that either replaces the list or
 * appends the page after the last row's message. The body chooses between a spinner, a hint or
 * error text, and the list from those states, and a snackbar over the bottom carries the messages
 * that unstarring reports.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatStore
import com.selvario.chat.StarredItem
import kotlinx.coroutines.delay

/**
 * The messages the user starred in all their chats, newest first, with a search over them: a tap
 * opens the message's chat through [onOpen] (chat id, title); the star takes it off the page.
 */
@Composable
fun StarredMessagesPage(store: ChatStore, onOpen: (String, String) -> Unit, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val loading = remember { mutableStateOf(true) }
    val query = remember { mutableStateOf("") }
    val items = remember { mutableStateOf(emptyList<StarredItem>()) }
    val error = remember { mutableStateOf("") }
    // The query is the effect's key, so each keystroke cancels the pending delay. Typing "a" then
    // "ab" within 300 ms starts one load, for "ab". An empty query, on first open or after
    // clearing, loads at once.
    LaunchedEffect(query.value) {
        if (query.value.isNotEmpty()) delay(300)
        StarredItemsAction(store, loading, query, items, error)(this)
    }
    ChatFullPage(title = "Starred messages", onBack = onDismiss) {
        OutlinedTextField(
            query.value, { query.value = it },
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = { Text("Search starred messages") }, singleLine = true,
        )
        Box(Modifier.fillMaxSize()) {
            val shown = items.value
            when {
                // The spinner shows only while nothing is on screen; a load that is under way
                // while rows are listed leaves them visible.
                shown.isEmpty() && loading.value -> CircularProgressIndicator(Modifier.align(Alignment.Center).size(28.dp))
                // When error holds text it replaces the hint and is drawn in the error colour. An
                // empty error means no failure.
                shown.isEmpty() -> Text(
                    error.value.ifEmpty { "No starred messages. Hold a message and tap Star to keep it here." },
                    Modifier.padding(24.dp),
                    color = if (error.value.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                )
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // The key joins the chat id and the message id, so equal message ids in two
                    // chats do not clash.
                    items(shown, key = { "${it.chatId}-${it.message.id}" }) { item ->
                        // The last row asks for the page after it; an empty answer adds nothing, so it asks once.
                        if (item == shown.last()) LaunchedEffect(shown.size) { StarredSyncCoroutine(store, loading, query, items, error)(this) }
                        ListItem(
                            headlineContent = { Text(item.chatTitle, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            supportingContent = {
                                Text("${item.message.senderName}: ${ChatStore.preview(item.message)}", maxLines = 2, overflow = TextOverflow.Ellipsis)
                            },
                            trailingContent = {
                                IconButton(onClick = RemoveStarredAction(item, scope, items, store) { say(scope, snackbar, it) }) {
                                    Icon(Icons.Filled.Star, contentDescription = "Unstar")
                                }
                            },
                            modifier = Modifier.clickable(onClick = ItemCallback({ onOpen(it.chatId, it.chatTitle) }, item)),
                        )
                    }
                }
            }
            // The host is the Box's last child, so a snackbar draws over the list, centred at the
            // bottom.
            SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
        }
    }
}

/** Loads the starred page for the query: [replace] starts again, else the page after the last row is added. */
internal suspend fun loadStarredPageEntry(
    store: ChatStore,
    loading: MutableState<Boolean>,
    query: MutableState<String>,
    items: MutableState<List<StarredItem>>,
    error: MutableState<String>,
    replace: Boolean,
) {
    // loading is set before the request and cleared after it on both outcomes. The page shows the
    // spinner only while the list is empty.
    loading.value = true
    // On an append, the cursor is the message id of the last loaded row. If the last row holds
    // message "m9", the store is asked for the page after "m9". A replace passes null and starts
    // from the top, and so does an empty list.
    val before = if (replace) null else readStarredItems(items).lastOrNull()?.message?.id
    // The query is trimmed, so "  cat " and "cat" ask for the same rows.
    store.starred(query.value.trim(), before)
        .onSuccess { page ->
            writeStarredItems(items, if (replace) page else readStarredItems(items) + page)
            error.value = ""
        }
        .onFailure { error.value = it.message.orEmpty() }
    loading.value = false
}

internal fun readStarredItems(items: MutableState<List<StarredItem>>): List<StarredItem> = items.value

internal fun writeStarredItems(items: MutableState<List<StarredItem>>, value: List<StarredItem>) {
    items.value = value
}

/*
 * Builds the Compose sheets and strips the chat screen opens over a conversation: a picker that
 * forwards one message to up to five chats, a sheet of read and delivery receipts for one message,
 * a paged in-conversation search with the match highlighted, and a list of members to mention.
 * Each sheet keeps its own remembered state and calls ChatStore suspend functions that return
 * Result, either from a LaunchedEffect keyed on its input or from a scope tied to the composition.
 * The private rows Head, Person and Note lay out the receipt list, and buildHighlight turns a
 * search hit into styled text.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMember
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatMessageInfo
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.delay
import kotlin.time.Instant
import kotlinx.coroutines.launch

/**
 * Sheets and strips used by the chat screen: the forward picker, the message-info sheet,
 * in-chat search and the @-mention strip.
 */

/**
 * Forward-to picker — up to 5 chats; Send shows a progress spinner while sending.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ForwardSheet(
    item: ChatEntry,
    chats: List<ChatSummary>,
    store: ChatStore,
    onDismiss: () -> Unit,
    say: (String) -> Unit,
) {
    // The scope is cancelled when the sheet leaves composition, which would also cancel a forward
    // still in progress.
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    // Holds chat ids in the order they were picked; being a snapshot list, adding or removing an
    // id recomposes the chips, checkmarks, subtitle and button label.
    val selected = remember { mutableStateListOf<String>() }
    // While true, dismissal is ignored, the Send button is disabled and its label is replaced by a
    // spinner.
    var sending by remember { mutableStateOf(false) }
    // Recomputed on every recomposition: only chats that can send and have no restriction, matched
    // case-insensitively on the trimmed query, with a blank query matching all. The cap of 60
    // applies after filtering, so with 200 eligible chats and no query only the first 60 in list
    // order appear. A chat stays selected even when a later query hides it, because the selection
    // lives in selected, not in candidates.
    val candidates = chats.filter {
        it.canSend && it.restriction == null &&
            (query.isBlank() || it.title.contains(query.trim(), ignoreCase = true))
    }.take(60)
    // The subtitle switches from the limit hint to a count, for example "3 selected", once
    // anything is picked.
    ChatSheet(
        "Forward to…",
        { if (!sending) onDismiss() },
        if (selected.isEmpty()) "Up to 5 chats" else "${selected.size} selected",
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // Shows up to two lines of the message being forwarded, on a rounded, tinted box.
            PreviewLine(
                ChatStore.preview(item.message),
                MaterialTheme.typography.bodyMedium,
                MaterialTheme.colorScheme.onSurfaceVariant,
                2,
                Modifier
                    .padding(vertical = 8.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                    .padding(10.dp),
            )
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Search chats") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
            )
            // The chip row appears only while something is selected; tapping a chip unselects that
            // chat.
            if (selected.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Chip labels look the title up in the full chats list rather than candidates,
                    // so chips for chats filtered out by the search still show a name; an id not
                    // found gives an empty label.
                    selected.forEach { id ->
                        InputChip(
                            selected = true,
                            onClick = { selected.remove(id) },
                            label = { Text(chats.firstOrNull { it.id == id }?.title ?: "", maxLines = 1) },
                            trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
                        )
                    }
                }
            }
            LazyColumn(modifier = Modifier.weight(1f).padding(top = 6.dp)) {
                // Keyed by chat id so rows keep their identity as the query narrows or widens the
                // list.
                items(candidates, key = { it.id }) { chat ->
                    val picked = chat.id in selected
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The picked check comes first so a chat can still be unselected
                                // when five are already chosen; only a sixth addition is refused,
                                // with a message instead.
                                when {
                                    picked -> selected.remove(chat.id)
                                    selected.size >= 5 -> say("Up to 5 chats")
                                    else -> selected.add(chat.id)
                                }
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(chat.title, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        if (picked) {
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = null,
                            )
                        }
                    }
                }
                // The empty-state note is an item inside the list, so it sits where the rows would
                // be.
                if (candidates.isEmpty()) {
                    item { Note("No matching chats") }
                }
            }
            Button(
                onClick = {
                    sending = true
                    scope.launch {
                        // Copies the selection so the loop works on a fixed list; count calls
                        // forward for each id one after another, awaiting each before the next.
                        val targets = selected.toList()
                        val failed = targets.count { id -> store.forward(item.message, id).isFailure }
                        sending = false
                        // The sheet closes only when every forward succeeded; with 3 targets and 1
                        // failure it says "Couldn't forward to 1 of 3" and stays open with the
                        // selection kept.
                        if (failed == 0) {
                            say(
                                if (targets.size == 1) {
                                    "Forwarded to ${chats.firstOrNull { it.id == targets[0] }?.title ?: "chat"}"
                                } else {
                                    "Forwarded to ${targets.size} chats"
                                }
                            )
                            onDismiss()
                        } else {
                            say("Couldn't forward to $failed of ${targets.size}")
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                enabled = selected.isNotEmpty() && !sending,
            ) {
                if (sending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // The label names the count only for more than one target, for example "Send
                    // to 3".
                    Text(if (selected.size > 1) "Send to ${selected.size}" else "Send")
                }
            }
        }
    }
}

/**
 * Shows the message as a right-aligned bubble, then loads its receipts from ChatStore and lists
 * who read it and, in direct chats, who it was delivered to; while neither info nor error is set a
 * spinner is shown, and a failure shows the error's message instead.
 */
@Composable
fun MessageInfoSheet(item: ChatEntry, store: ChatStore, onDismiss: () -> Unit) {
    var info by remember { mutableStateOf<ChatMessageInfo?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on the message id, so the fetch runs once per shown message and restarts if another
    // message is passed in; it is cancelled when the sheet leaves composition.
    LaunchedEffect(item.message.id) {
        store.messageInfo(item.message.conversationId, item.message.id)
            .onSuccess { info = it }
            .onFailure { error = it.message }
    }
    ChatSheet("Message info", onDismiss) {
        Column(modifier = Modifier.fillMaxSize().padding(bottom = 20.dp)) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // The bubble shows up to four lines of preview with the sent time below it,
                // right-aligned.
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.primaryContainer)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    PreviewLine(
                        ChatStore.preview(item.message),
                        MaterialTheme.typography.bodyLarge,
                        MaterialTheme.colorScheme.onPrimaryContainer,
                        4,
                    )
                    Text(
                        DateFormatter.formatTime(Instant.fromEpochMilliseconds(item.message.sentAt).toString()),
                        modifier = Modifier.align(Alignment.End),
                        color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            HorizontalDivider()
            error?.let {
                Text(it, modifier = Modifier.padding(20.dp), color = MaterialTheme.colorScheme.error)
            }
            // Copied into a local val so the checks below can smart-cast it; a delegated var
            // cannot be smart-cast.
            val loaded = info
            if (loaded == null && error == null) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }
            if (loaded != null) {
                LazyColumn {
                    item {
                        Head(
                            if (loaded.isDirect) "Read" else "Read by ${loaded.readCount} of ${loaded.recipients}",
                            readTickColor(),
                        )
                    }
                    // Keys are prefixed "r" here and "d" for delivered rows, so one person
                    // appearing in both lists does not produce duplicate LazyColumn keys, which
                    // the list does not allow.
                    items(loaded.readBy, key = { "r" + it.id }) { person ->
                        Person(person.name, person.avatar, person.at)
                    }
                    if (loaded.readBy.isEmpty()) {
                        item { Note(if (loaded.isDirect) "Not read yet" else "No one yet") }
                    }
                    // readBy may list fewer people than readCount; with readCount 7 and 5 listed
                    // this adds "and 2 more".
                    if (!loaded.isDirect && loaded.readCount > loaded.readBy.size) {
                        item { Note("and ${loaded.readCount - loaded.readBy.size} more") }
                    }
                    // The delivered section exists only for direct chats; groups instead get the
                    // unread count below.
                    if (loaded.isDirect) {
                        item { Head("Delivered", MaterialTheme.colorScheme.onSurfaceVariant) }
                        items(loaded.deliveredTo, key = { "d" + it.id }) { person ->
                            Person(person.name, person.avatar, person.at)
                        }
                        if (loaded.deliveredTo.isEmpty()) {
                            item { Note("Not delivered yet") }
                        }
                    }
                    // With 10 recipients and readCount 7 this reads "3 not read yet"; nothing is
                    // shown when everyone has read it.
                    if (!loaded.isDirect && loaded.recipients > loaded.readCount) {
                        item { Note("${loaded.recipients - loaded.readCount} not read yet") }
                    }
                    item { Spacer(Modifier.height(8.dp)) }
                }
            }
        }
    }
}

/**
 * Section header: a small person icon in the given tint followed by bold text.
 */
@Composable
private fun Head(text: String, tint: Color) {
    Row(
        modifier = Modifier
            .padding(
                start = 20.dp,
                top = 14.dp,
                end = 20.dp,
                bottom = 4.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Person,
            contentDescription = null,
            tint = tint,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

/**
 * One receipt row: avatar, name cut with an ellipsis to one line, and, when at is present, a "day,
 * time" stamp at the end.
 */
@Composable
private fun Person(name: String, avatar: String, at: String?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChatAvatar(name, avatar, 36.dp)
        Spacer(Modifier.width(12.dp))
        Text(
            name,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyLarge,
        )
        if (at != null) {
            // The day label is empty when at cannot be parsed into a date.
            val day = DateFormatter.parseInstant(at)?.date?.let { DateFormatter.formatDayLabel(it) } ?: ""
            Text(
                "$day, ${DateFormatter.formatTime(at)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Secondary small text used for empty states and overflow counts in the lists above.
 */
@Composable
private fun Note(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Search sheet — debounced 300ms, needs at least 2 characters; further pages are
 * fetched on demand while the last page reports an earlier cursor.
 */
@Composable
internal fun SearchSheet(
    conversationId: String,
    title: String,
    store: ChatStore,
    me: String?,
    onDismiss: () -> Unit,
    onOpen: (ChatMessage) -> Unit,
) {
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val resultsState = remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    var results by resultsState
    // Cursor for the next older page, taken from the last page fetched; while non-null a "Load
    // older" button ends the list.
    val hiddenBeforeState = remember { mutableStateOf<Long?>(null) }
    var hiddenBefore by hiddenBeforeState
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    // Set only after a search has completed, so "No messages found" does not appear before the
    // user has searched.
    var searched by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Restarts on every change of query, cancelling the previous run even during its delay; that
    // cancellation is what debounces, so typing "hel" then "hell" within 300 ms runs only the
    // second search.
    LaunchedEffect(query) {
        val q = query.trim()
        // Fewer than two non-blank characters, for example "a", clears results, cursor, error and
        // flags and stops without calling the store.
        if (q.length < 2) {
            results = emptyList(); hiddenBefore = null; searched = false; error = null; loading = false
            return@LaunchedEffect
        }
        delay(300) // debounce keystrokes
        loading = true
        // Success replaces the results and cursor with the first page for this query; failure
        // keeps the previous results and sets the error text.
        store.search(conversationId, q)
            .onSuccess { page -> results = page.messages; hiddenBefore = page.before; error = null }
            .onFailure { error = it.message }
        loading = false; searched = true
    }
    val highlight = MaterialTheme.colorScheme.tertiaryContainer
    ChatSheet("Search", onDismiss, title) {
        Column(modifier = Modifier.fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it.take(100) },
                placeholder = { Text("Search in $title") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = {
                    if (loading) {
                        // While loading, the spinner takes the place of the clear button.
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else if (query.isNotEmpty()) {
                        IconButton(onClick = { query = "" }) {
                            Icon(Icons.Default.Clear, "Clear")
                        }
                    }
                },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
            )
            error?.let {
                Text(it, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
            }
            // The empty message needs a completed search, no results, nothing loading and no
            // error, so it never shows beside an error or spinner.
            if (searched && results.isEmpty() && !loading && error == null) {
                Text(
                    "No messages found",
                    modifier = Modifier.padding(24.dp).fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LazyColumn(modifier = Modifier.weight(1f).padding(top = 8.dp)) {
                items(results, key = { it.id }) { msg ->
                    MessageRowContent(msg, onOpen, queryState, highlight, me.orEmpty(), title)
                }
                if (hiddenBefore != null) {
                    // The cursor is read at click time and the request runs in the composition
                    // scope, not the LaunchedEffect, so a later query change does not cancel it.
                    // The new page is appended; on failure the results and cursor stay as they
                    // were and the button remains.
                    item {
                        OutlinedButton(
                            onClick = {
                                val before = hiddenBefore
                                scope.launch {
                                    ChatSearchRunner(store, conversationId, before, loadingState, queryState, resultsState, hiddenBeforeState).runSuspend(this)
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text("Load older")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Collapses every run of whitespace to one space and trims, so multi-line messages read as one
 * line, then finds the first case-insensitive match. Up to 40 characters before it are kept, with
 * an ellipsis when text was cut: a match at index 100 starts the output at index 60 with "…".
 * Everything after the match is kept and the caller limits it to three lines. With no match or an
 * empty query the cleaned text is returned unstyled.
 */
internal fun buildHighlight(text: String, query: String, color: Color): AnnotatedString =
    buildAnnotatedString {
        val clean = text.replace(Regex("\\s+"), " ").trim()
        val idx = clean.indexOf(query, ignoreCase = true)
        if (idx >= 0 && query.isNotEmpty()) {
            // Up to 40 characters of context before the first match; only that match is highlighted.
            val start = maxOf(0, idx - 40)
            if (start > 0) append("…")
            append(clean.substring(start, idx))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold, background = color)) {
                append(clean.substring(idx, idx + query.length))
            }
            append(clean.substring(idx + query.length))
        } else {
            append(clean)
        }
    }

/**
 * Raised rounded card listing members by name; it grows to at most 230 dp and scrolls past that,
 * and tapping a name passes that member to onPick.
 */
@Composable
internal fun MentionStrip(people: List<ChatMember>, onPick: (ChatMember) -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        tonalElevation = 3.dp,
        shadowElevation = 4.dp,
    ) {
        LazyColumn(modifier = Modifier.heightIn(max = 230.dp).padding(vertical = 4.dp)) {
            items(people, key = { it.id }) { person ->
                Text(
                    person.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onPick(person) }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                )
            }
        }
    }
}

package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatCardItem
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStatus
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The chat's look as the bubbles read it (the accent of my bubbles and their fill), set by ProvideChatLook. */
val LocalChatTheme = lookProvider

/** The sender's side of a poll or event bubble: cancel is theirs alone. */
class PollContext(val mine: Boolean = false, val onCancel: () -> Unit = {})

/** What the thread hands a bubble for its files, polls, events, cards, quiz and links. */
class ChatBubbleCallbacks(
    val viewOnceState: Boolean = false,
    val viewOnceAction: () -> Unit = {},
    val videoAction: (String) -> Unit = {},
    val fileState: Float? = null,
    val fileAction: () -> Unit = {},
    val pollAction: (Int) -> Unit = {},
    val eventAction: (Int) -> Unit = {},
    val pollContext: PollContext = PollContext(),
    val cardAction: (ChatCardItem, CardAction) -> Unit = { _, _ -> },
    val quizAction: (Int) -> Unit = {},
    val quizState: () -> Unit = {},
    val uploadProgress: Float? = null,
    val linkAction: (String) -> Unit = {},
)

/** Sends this user's picks of a poll, or answer to an event, and puts the answer in the thread. */
internal fun refreshMembers(
    scope: CoroutineScope,
    store: ChatStore,
    chatId: String,
    snackbar: SnackbarHostState,
    entry: ChatEntry,
    picks: List<Int>,
) {
    scope.launch { store.vote(chatId, entry, picks)?.let { say(scope, snackbar, it) } }
}

/** One option line: its text, its share of the answers as a bar, and the count. */
@Composable
private fun ChoiceLine(text: String, count: Int, total: Int, picked: Boolean, tint: Color, enabled: Boolean, onClick: () -> Unit) {
    val accent = MaterialTheme.colorScheme.primary
    Column(
        Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick).padding(vertical = 4.dp),
    ) {
        Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text((if (picked) "✓ " else "") + text, color = tint, fontWeight = if (picked) FontWeight.Bold else null)
            Text(count.toString(), color = tint.copy(alpha = 0.7f), style = MaterialTheme.typography.labelMedium)
        }
        Box(Modifier.fillMaxWidth().height(4.dp).background(tint.copy(alpha = 0.15f), RoundedCornerShape(2.dp))) {
            val share = if (total > 0) count.toFloat() / total else 0f
            Box(Modifier.fillMaxWidth(share).height(4.dp).background(if (picked) accent else tint.copy(alpha = 0.5f), RoundedCornerShape(2.dp)))
        }
    }
}

/** A poll in its bubble: the question, each option with its votes; a tap votes or takes it back. */
@Composable
fun PollContent(item: ChatEntry, tint: Color, onVote: (Int) -> Unit, context: PollContext) {
    val poll = item.message.poll ?: return
    Column(Modifier.widthIn(min = 220.dp, max = 300.dp)) {
        Text(item.message.body, color = tint, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Text(
            if (poll.multiple) "Select one or more" else "Select one",
            color = tint.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall,
        )
        val open = item.status == ChatStatus.SENT && !poll.closed
        poll.options.forEachIndexed { index, option ->
            ChoiceLine(option, poll.votes.getOrElse(index) { 0 }, poll.total, index in poll.mine, tint, open) { onVote(index) }
        }
        Text(
            if (poll.total == 1) "1 vote" else "${poll.total} votes",
            color = tint.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall,
        )
    }
}

private val eventAnswers = listOf("Going", "Maybe", "Not going")

/** An event in its bubble: name, time, place and link, the members' answers; the sender may cancel it. */
@Composable
fun EventContent(item: ChatEntry, tint: Color, onAnswer: (Int) -> Unit, context: PollContext) {
    val event = item.message.event ?: return
    Column(Modifier.widthIn(min = 220.dp, max = 300.dp)) {
        Text(item.message.body, color = tint, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Text(DateFormatter.formatRange(event.start, event.end), color = tint.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
        if (event.place.isNotBlank()) Text(event.place, color = tint.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
        if (event.link.isNotBlank()) Text(event.link, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        if (event.note.isNotBlank()) Text(event.note, color = tint, style = MaterialTheme.typography.bodySmall)
        if (event.cancelled) {
            Text("Cancelled", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
            return@Column
        }
        val open = item.status == ChatStatus.SENT
        eventAnswers.forEachIndexed { index, label ->
            ChoiceLine(label, event.counts.getOrElse(index) { 0 }, event.counts.sum(), index in event.mine, tint, open) { onAnswer(index) }
        }
        if (context.mine && open) {
            TextButton(onClick = context.onCancel) { Text("Cancel event", color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** The preview of a message's first link under its text; a tap opens the link. */
@Composable
fun LinkPreview(message: ChatMessage, mine: Boolean, tint: Color, onOpen: (String) -> Unit) {
    val link = message.link ?: return
    if (message.deleted) return
    Column(
        Modifier.padding(top = 4.dp).widthIn(max = 280.dp)
            .background(tint.copy(alpha = 0.07f), RoundedCornerShape(8.dp))
            .clickable { onOpen(link.url) }.padding(8.dp),
    ) {
        link.title?.let { Text(it, color = tint, fontWeight = FontWeight.SemiBold, maxLines = 2) }
        link.description?.let { Text(it, color = tint.copy(alpha = 0.7f), maxLines = 3, style = MaterialTheme.typography.bodySmall) }
        Text(link.url, color = MaterialTheme.colorScheme.primary, maxLines = 1, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * A new poll: the question, its options (two to start, more added as the last is filled) and
 * whether more than one may be picked. [onSend] answers null when sent, else the error to show.
 */
@Composable
fun PollSheet(onDismiss: () -> Unit, onSend: suspend (String, List<String>, Boolean) -> String?) {
    var question by remember { mutableStateOf("") }
    val options = remember { mutableStateListOf("", "") }
    var multiple by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New poll") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(question, { question = it }, Modifier.fillMaxWidth(), label = PollViewSingletons.questionLabelLambda)
                options.forEachIndexed { index, option ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            option,
                            { options[index] = it; if (index == options.lastIndex && it.isNotBlank()) options += "" },
                            Modifier.weight(1f),
                            placeholder = { Text("Option ${index + 1}") },
                            singleLine = true,
                        )
                        if (options.size > 2) IconButton(onClick = { options.removeAt(index) }, content = PollViewSingletons.removeOptionIconLambda)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(multiple, { multiple = it })
                    Text("Allow more than one answer")
                }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                scope.launch {
                    error = onSend(question.trim(), options.map { it.trim() }.filter { it.isNotEmpty() }, multiple)
                    if (error == null) onDismiss()
                }
            }, content = PollViewSingletons.sendButtonLambda)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = PollViewSingletons.cancelButtonLambda) },
    )
}

/** A bottom sheet with a title over [content], as the send-files sheet uses it. */
@Composable
fun TitledSheet(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Opened in full, so the caption field and Send under the files are on screen.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Text(title, Modifier.padding(horizontal = 20.dp, vertical = 8.dp), fontWeight = FontWeight.W800, style = MaterialTheme.typography.titleMedium)
        content()
    }
}

/** A chat's bottom sheet: a title, an optional line under it, and [content]. */
@Composable
fun ChatSheet(title: String, onDismiss: () -> Unit, subtitle: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // Opened in full, so a sheet's button under its list (the forward sheet's Send) is on screen.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
            Text(title, fontWeight = FontWeight.W800, style = MaterialTheme.typography.titleMedium)
            subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        }
        content()
    }
}

/*
 * Adds the office thread's menu entries and draws the dialog each entry opens. A menu tap closes
 * the menu and reports a page key. OfficeChatPages then picks a title, a confirm label and action,
 * and a body for that key, with all its per-page state reset whenever the key changes. Actions run
 * in a composition-bound coroutine through job and action objects that receive the state holders,
 * and the small functions at the end read and write those holders.
 */
package app.office.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.StickyNote2
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.OfficeNote
import com.selvario.chat.office.WaStudent
import com.selvario.chat.office.WaTemplate
import kotlinx.coroutines.launch

/**
 * Page keys shared by the menu and the pages; the pages' when compares these exact strings.
 */
internal const val PAGE_TAGS = "tags"
internal const val PAGE_NOTE = "note"
internal const val PAGE_TEMPLATE = "template"
internal const val PAGE_LINK = "link"
internal const val PAGE_UNLINK = "unlink"

/** The office thread's menu entries for its pages; the WhatsApp ones show for a chat with a number. */
@Composable
internal fun OfficeChatMenuItems(chat: ChatSummary?, close: () -> Unit, open: (String) -> Unit) {
    // Each entry closes the menu before reporting its page, so the menu is gone when the dialog
    // opens.
    @Composable
    fun item(label: String, page: String, icon: androidx.compose.ui.graphics.vector.ImageVector) = DropdownMenuItem(
        text = { Text(label) },
        leadingIcon = { Icon(icon, null) },
        onClick = {
            close()
            open(page)
        },
    )
    item("Tags", PAGE_TAGS, Icons.Default.Label)
    item("Note for the team", PAGE_NOTE, Icons.AutoMirrored.Filled.StickyNote2)
    // Template, link and unlink need the chat's number, so they are offered only when phone is
    // set.
    if (chat?.phone != null) {
        item("WhatsApp template", PAGE_TEMPLATE, Icons.AutoMirrored.Filled.Chat)
        item("Link to a student", PAGE_LINK, Icons.Default.Link)
        item("Unlink this number", PAGE_UNLINK, Icons.Default.LinkOff)
    }
}

/** The office thread's pages over the chat [chatId]: tags, the team's note, templates, link and unlink. */
@Composable
internal fun OfficeChatPages(
    office: OfficeChatStore,
    chat: ChatSummary,
    page: String?,
    close: () -> Unit,
    say: (String) -> Unit,
    goChat: (String, String) -> Unit,
) {
    // Coroutines launched here are cancelled when the pages leave composition.
    val scope = rememberCoroutineScope()
    // Every holder is remembered by page, so switching from the note to tags starts with an empty
    // text and no error.
    val busy = remember(page) { mutableStateOf(false) }
    val error = remember(page) { mutableStateOf<String?>(null) }
    val text = remember(page) { mutableStateOf("") }
    val subtitle = remember(page) { mutableStateOf("") }
    val home by office.home.collectAsStateWithLifecycle()
    val templates = remember(page) { mutableStateOf(emptyList<WaTemplate>()) }
    val picked = remember(page) { mutableStateOf<WaTemplate?>(null) }
    val students = remember(page) { mutableStateOf(emptyList<ChatContact>()) }
    val searching = remember(page) { mutableStateOf(false) }
    val student = remember(page) { mutableStateOf<WaStudent?>(null) }
    // Only the note, template and link pages load anything when opened; the others start from
    // their empty holders.
    when (page) {
        // The saved note fills the text field once per chat when the note page opens.
        PAGE_NOTE -> LaunchedEffect(chat.id) { text.value = office.loadNote(chat.id) }
        PAGE_TEMPLATE -> LaunchedEffect(chat.id) { LoadTemplatesAction(office, templates, error)() }
        // Keyed on the search text, so each keystroke cancels the previous contact search and
        // starts another.
        PAGE_LINK -> LaunchedEffect(text.value) { LoadStudentContactsAction(office, students, text, searching)() }
    }
    // Each page gives its title and a pair of confirm label and action; a null or unknown page
    // returns before any dialog is drawn.
    val (title, confirm) = when (page) {
        PAGE_TAGS -> "Tags" to ("Make and put on" to { scope.launch { AttachTagJob(office, busy, error, text, subtitle, chat.id).runSuspend(this) } })
        PAGE_NOTE -> "Note for the team" to ("Save" to {
            scope.launch {
                // The page closes only if the save left no error, so a failure keeps the typed
                // note on screen.
                SaveNoteJob(office, OfficeNote(chat.id, text.value), error).runSuspend(this)
                if (error.value == null) { say("Note saved"); close() }
            }
        })
        PAGE_TEMPLATE -> "WhatsApp template" to ("Send" to {
            // Send does nothing until a template is picked.
            picked.value?.let { template ->
                scope.launch { SendTemplateAction(office, chat.id, template, text, say, close, busy, error)() }
            }
        })
        PAGE_LINK -> "Link ${chat.phone} to a student" to ("Link" to {
            student.value?.let { who ->
                scope.launch {
                    // The dialog closes after the link call returns; the callback given here
                    // clears the chosen student.
                    LinkStudentLambda(office, chat.id, chat.phone.orEmpty(), who, say, { student.value = null }, goChat)(this)
                    close()
                }
            }
        })
        PAGE_UNLINK -> "Unlink ${chat.phone}?" to ("Unlink" to {
            // The page closes once the unlink call has returned.
            scope.launch { UnlinkChatAction(say, office, chat.id, chat.phone.orEmpty())(); close() }
        })
        else -> return
    }
    // The confirm button stays disabled while busy is set, which guards the tag and template
    // actions that take that flag.
    AlertDialog(
        onDismissRequest = close,
        title = { Text(title) },
        confirmButton = { TextButton(onClick = { confirm.second() }, enabled = !busy.value) { Text(confirm.first) } },
        dismissButton = { TextButton(onClick = close, content = OfficeWhatsAppSingletons.cancelLabel) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // An error from any page's action shows above the page's body.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                when (page) {
                    PAGE_TAGS -> {
                        // Existing tags come from the office home; tapping one applies it and
                        // closes only if no error was left.
                        home?.tags.orEmpty().forEach { tag ->
                            Text(tag.name, Modifier.fillMaxWidth().clickable(enabled = !busy.value) {
                                scope.launch {
                                    ApplyTagJob(office, chat.id, tag, error).runSuspend(this)
                                    if (error.value == null) { say("Tagged ${tag.name}"); close() }
                                }
                            }.padding(vertical = 8.dp))
                        }
                        // These two fields feed the create-and-apply action, which is given the
                        // text and subtitle holders.
                        OutlinedTextField(text.value, { text.value = it }, label = { Text("New tag") }, singleLine = true)
                        OutlinedTextField(subtitle.value, { subtitle.value = it }, label = { Text("What it is for") }, singleLine = true)
                    }
                    PAGE_NOTE -> OutlinedTextField(text.value, { text.value = it }, label = { Text("Note") }, minLines = 3)
                    PAGE_TEMPLATE -> {
                        // A picked template is marked by a dot and the primary colour; equality
                        // decides which row is chosen.
                        templates.value.forEach { template ->
                            val chosen = picked.value == template
                            Text(
                                (if (chosen) "● " else "") + template.title,
                                Modifier.fillMaxWidth().clickable { picked.value = template }.padding(vertical = 6.dp),
                                color = if (chosen) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            )
                        }
                        picked.value?.let { Text(it.text, style = MaterialTheme.typography.bodySmall) }
                        OutlinedTextField(text.value, { text.value = it }, label = { Text("Value") }, singleLine = true)
                        // This button hands the value holder, busy flag and error to its job, and
                        // is disabled while busy.
                        TextButton(
                            onClick = { scope.launch { FetchStringJob(office, chat.id, busy, text, error).runSuspend(this) } },
                            enabled = !busy.value,
                            content = OfficeWhatsAppSingletons.sendInAppLabel,
                        )
                    }
                    PAGE_LINK -> {
                        OfficeWhatsAppSingletons.theirMessagesNote()
                        OutlinedTextField(text.value, { text.value = it }, label = { Text("Find a student") }, singleLine = true)
                        student.value?.let { Text("Link to ${it.name}", color = MaterialTheme.colorScheme.primary) }
                        // The rows and their count come from one read of the list, so a new answer
                        // cannot give the list a count that the rows' list does not have yet.
                        val found = students.value
                        val rows = ContactItemContent(found, student)
                        // heightIn caps the contact list at 240 dp high, and it scrolls inside
                        // that.
                        LazyColumn(Modifier.heightIn(max = 240.dp)) {
                            items(found.size) { rows.renderContact(this, it) }
                        }
                    }
                    PAGE_UNLINK -> OfficeWhatsAppSingletons.twoChatsNote()
                }
            }
        },
    )
}

/** Shows or clears the tag error. */
internal fun setTagError(state: androidx.compose.runtime.MutableState<String?>, error: String?) { state.value = error }

/**
 * Each helper here reads or writes the value of the one holder it is given and nothing else.
 */
internal fun setCreatingTag(state: androidx.compose.runtime.MutableState<Boolean>, busy: Boolean) { state.value = busy }

internal fun setTagTitle(state: androidx.compose.runtime.MutableState<String>, title: String) { state.value = title }

internal fun readTagTitle(state: androidx.compose.runtime.MutableState<String>): String = state.value

internal fun readTagSubtitle(state: androidx.compose.runtime.MutableState<String>): String = state.value

internal fun setSending(state: androidx.compose.runtime.MutableState<Boolean>, busy: Boolean) { state.value = busy }

internal fun setActionError(state: androidx.compose.runtime.MutableState<String?>, error: String?) { state.value = error }

internal fun readActionError(state: androidx.compose.runtime.MutableState<String?>): String? = state.value

internal fun readDraftText(state: androidx.compose.runtime.MutableState<String>): String = state.value

internal fun setDraftText(state: androidx.compose.runtime.MutableState<String>, text: String) { state.value = text }

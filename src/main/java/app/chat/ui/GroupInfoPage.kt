/*
 * Builds a group's info screen and the suspend helpers that load its member list into Compose
 * state. GroupInfoPage creates per-chat MutableState holders and passes the same holders to
 * ChatInfoLoader, renderItem and the picture actions. loadChatSummary and loadMoreMembers take
 * holders of the same types and write the loaded title, count text, members, cursor and error flag
 * into them, so the page recomposes from what they set. Both helpers mark `loading` true for the
 * whole request. The screen shows that flag as an extra list row.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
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
import com.selvario.chat.ChatMember
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.compose.rememberFilePickerLauncher
import kotlinx.coroutines.launch

/**
 * A group's info, opened by tapping the thread's title: its picture (change, remove), muting,
 * the members page by page, and leaving the group.
 */
@Composable
internal fun GroupInfoPage(store: ChatStore, chat: ChatSummary, onDismiss: () -> Unit, onLeft: () -> Unit, say: (String) -> Unit) {
    // Keyed on chat.id, so every holder is created fresh when a different chat is shown, and no
    // members or cursor carry over from the previous group.
    val loading = remember(chat.id) { mutableStateOf(false) }
    val title = remember(chat.id) { mutableStateOf(chat.title) }
    val members = remember(chat.id) { mutableStateOf(emptyList<ChatMember>()) }
    val subtitle = remember(chat.id) { mutableStateOf("") }
    // "" until the first page says whether more follow; null once all are loaded.
    val cursor = remember(chat.id) { mutableStateOf<String?>("") }
    val failed = remember(chat.id) { mutableStateOf(false) }
    val busy = remember(chat.id) { mutableStateOf(false) }
    var leaving by remember(chat.id) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Avatar and mute switch read `current`, so they follow the store's live chat list. It falls
    // back to the passed summary when that list lacks this chat. The title instead comes from the
    // loaded `title` state.
    val all by store.chatsFlow().collectAsState()
    val current = all.firstOrNull { it.id == chat.id } ?: chat
    // Keyed on chat.id, so the effect is cancelled and launched again when the page is reused for
    // another chat.
    LaunchedEffect(chat.id, block = ChatInfoLoader(store, chat, loading, title, members, subtitle))
    // A null file launches nothing. Otherwise the upload runs in this page's scope with `busy`
    // handed along.
    val picker = rememberFilePickerLauncher(type = FileKitType.Image) { file ->
        if (file != null) scope.launch { runWith(busy, file, store, chat, say) }
    }

    // An empty subtitle, as before the first summary load succeeds, becomes null so no subtitle is
    // shown.
    ChatFullPage(title = title.value, onBack = onDismiss, subtitle = subtitle.value.ifEmpty { null }) {
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    ChatAvatar(title.value, current.avatarUrl, 96.dp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both picture buttons are enabled only while `busy` is false.
                        TextButton(onClick = { picker.launch() }, enabled = !busy.value, content = ChatThreadLambdas.changePictureLambda)
                        // The remove button appears only when the chat has an avatar URL.
                        if (current.avatarUrl != null) {
                            TextButton(
                                onClick = { scope.launch(block = PictureNameLoader(say, store, chat, busy)) },
                                enabled = !busy.value,
                                content = ChatThreadLambdas.removePictureLambda,
                            )
                        }
                    }
                }
            }
            item {
                ListItem(
                    headlineContent = ChatThreadLambdas.muteNotificationsLambda,
                    trailingContent = {
                        Switch(current.muted, onCheckedChange = { on -> scope.launch { store.setMuted(chat.id, on)?.let(say) } })
                    },
                )
            }
            // Receives the loaded members together with the cursor, loading and failed holders it
            // needs to request further pages.
            renderItem(members.value, store, chat, members, cursor, loading, failed)
            // Adds one more row while any load is running.
            if (loading.value) item(content = ChatThreadLambdas.muteDividerBoxLambda)
            item {
                ListItem(
                    headlineContent = ChatThreadLambdas.leaveGroupButtonLambda,
                    leadingContent = ChatThreadLambdas.leaveGroupIconLambda,
                    modifier = Modifier.clickable { leaving = true },
                )
            }
        }
    }
    // Confirming closes the dialog before the request starts. A non-null result from leaveGroup
    // goes to `say`. Only a null result calls onLeft.
    if (leaving) {
        AlertDialog(
            onDismissRequest = { leaving = false },
            text = ChatThreadLambdas.leaveGroupInfoLambda,
            confirmButton = {
                TextButton(onClick = {
                    leaving = false
                    scope.launch { store.leaveGroup(chat.id)?.let(say) ?: onLeft() }
                }, content = ChatThreadLambdas.leaveButtonLambda)
            },
            dismissButton = { TextButton(onClick = { leaving = false }, content = ChatThreadLambdas.cancelLeaveButtonLambda) },
        )
    }
}

/** Loads the group's title, member count and first page of members; [more] adds to the loaded ones. */
internal suspend fun loadChatSummary(
    store: ChatStore, summary: ChatSummary, loading: MutableState<Boolean>, title: MutableState<String>,
    members: MutableState<List<ChatMember>>, subtitle: MutableState<String>, more: Boolean,
) {
    loading.value = true
    // A fresh load asks from offset 0 and replaces the list. With `more`, the offset is the loaded
    // count and the page is appended without checking for duplicate ids. On failure only `loading`
    // is reset.
    store.loadMembers(summary.id, if (more) members.value.size else 0).onSuccess { page ->
        title.value = page.title
        // For example, a count of 1 gives "1 member", while 0 or 3 give "0 members" or "3
        // members".
        subtitle.value = if (page.count == 1) "1 member" else "${page.count} members"
        members.value = if (more) members.value + page.members else page.members
    }
    loading.value = false
}

/**
 * Loads the page after the loaded members into [members]; [cursor] turns null when none follow,
 * [failed] tells a failed load. The load runs to its end: setting [loading] takes the rows' effect
 * that started it out of the composition.
 */
internal suspend fun loadMoreMembers(
    store: ChatStore, summary: ChatSummary, loading: MutableState<Boolean>, cursor: MutableState<String?>,
    members: MutableState<List<ChatMember>>, failed: MutableState<Boolean>,
) = kotlinx.coroutines.withContext(kotlinx.coroutines.NonCancellable) {
    loading.value = true
    store.loadMembers(summary.id, members.value.size).fold(
        onSuccess = { page ->
            members.value = members.value + page.members.filter { m -> members.value.none { it.id == m.id } }
            cursor.value = if (page.hasMore) members.value.size.toString() else null
            failed.value = false
        },
        onFailure = { failed.value = true },
    )
    loading.value = false
}

/**
 * Writes `value` into `flag` and touches no other state.
 */
internal fun setVisible(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

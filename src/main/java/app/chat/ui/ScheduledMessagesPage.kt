/*
 * Shows one chat's scheduled messages and lets each one be edited, moved, sent now or deleted. The
 * list lives in a MutableState that is remembered per chat id. It is filled once on entry, then
 * handed to ScheduledIdCollector, which collects the store's changedChats flow. Every row action
 * launches a helper object in the page's coroutine scope and passes it the same store, item, say
 * callback, chat id and list. The editing and moving states choose which dialog, if any, is drawn
 * over the page; setting either to null closes it.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatScheduled
import com.selvario.chat.ChatStore
import kotlinx.coroutines.launch

/** Loads the scheduled messages of [chatId] into [state]. */
internal suspend fun refreshScheduled(store: ChatStore, chatId: String, state: MutableState<List<ChatScheduled>>) {
    // The whole list is replaced by the store's answer, so an item the store no longer returns
    // disappears from the page.
    state.value = store.listScheduled(chatId)
}

/**
 * The thread's scheduled messages, soonest first: each can be edited, moved to another time, sent
 * now or deleted. The list is loaded again when a load of the chat list finds the chat changed (a
 * scheduled message went out).
 */
@Composable
internal fun ScheduledMessagesPage(store: ChatStore, chatId: String, onDismiss: () -> Unit, say: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // The list is keyed on the chat id, so opening another chat starts from an empty list instead
    // of showing the old chat's rows.
    val list = remember(chatId) { mutableStateOf<List<ChatScheduled>>(emptyList()) }
    var editing by remember { mutableStateOf<ChatScheduled?>(null) }
    var moving by remember { mutableStateOf<ChatScheduled?>(null) }
    // collect suspends for as long as the effect lives. The first load must therefore run before
    // it, and a change of chat id cancels the collection and starts again.
    LaunchedEffect(chatId) {
        refreshScheduled(store, chatId, list)
        store.changedChats.collect(ScheduledIdCollector(chatId, store, list))
    }
    morePage("Scheduled messages", onDismiss) {
        // The empty text is drawn above the LazyColumn, which still composes but has no rows.
        if (list.value.isEmpty()) Text("No scheduled messages.", Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // weight with fill = false lets the list take up to the remaining height without
        // stretching when it is short.
        LazyColumn(Modifier.fillMaxWidth().weight(1f, fill = false)) {
            // Rows are keyed by message id, so an edit or a removal keeps each row's state with
            // its own message.
            items(list.value, key = { it.id }) { item ->
                Column(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp)) {
                    Text(DateFormatter.formatRelativeDay(item.sendAt), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                    Text(item.text, style = MaterialTheme.typography.bodyMedium)
                    Row {
                        TextButton(onClick = { editing = item }, content = ComposableSingletons.editLabel)
                        TextButton(onClick = { moving = item }, content = ComposableSingletons.changeTimeLabel)
                        TextButton(onClick = {
                            scope.launch { ChatFetchCoroutine(store, item, say, chatId, list).runCoroutine(this) }
                        }, content = ComposableSingletons.sendNowLabel)
                        TextButton(onClick = {
                            scope.launch { ScheduledDeleteTask(store, item, say, chatId, list).runSuspend(this) }
                        }, content = ComposableSingletons.deleteLabel)
                    }
                    HorizontalDivider()
                }
            }
        }
    }
    // The edit text is remembered per item id, so opening the dialog for another message starts
    // from that message's text.
    editing?.let { item ->
        val text = remember(item.id) { mutableStateOf(item.text) }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = ComposableSingletons.editScheduledMessageTitle,
            text = { OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(), maxLines = 5) },
            confirmButton = {
                TextButton(onClick = {
                    editing = null
                    scope.launch { ChatSendCoroutine(store, item, say, text, chatId, list).runCoroutine(this) }
                }, content = ComposableSingletons.saveLabel)
            },
            dismissButton = { TextButton(onClick = { editing = null }, content = ComposableSingletons.cancelDialogLabel) },
        )
    }
    // The sheet's onPick gets the new time as an ISO instant string. moving is cleared first, so
    // the sheet closes before the change is sent.
    moving?.let { item ->
        scheduleSheet("Change time", onPick = { at ->
            moving = null
            scope.launch { ChatSendTextCoroutine(store, item, at, say, chatId, list).runCoroutine(this) }
        }, onDismiss = { moving = null })
    }
}

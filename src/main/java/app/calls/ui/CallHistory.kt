/*
 * Shows the call log and lets the user flag calls. CallHistory reads the calls, loaded and offline
 * flows from the registry CallBridge returns. It fetches again whenever the All/Flagged filter
 * changes or the page is pulled to refresh, and draws rows through the renderer CallItemContent
 * returns. Three local values are shared by the load effect, the refresh action and the flag
 * button: flaggedOnly, refreshing and error. error always takes whatever string the latest
 * registry call returned. CallHistoryRow draws one entry, and callDetail builds its grey summary
 * line.
 */
package app.calls.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.chat.ui.ChatAvatar
import app.chat.ui.listTimeOf
import app.progress.LiteProgress
import com.selvario.calls.CallBridge
import com.selvario.calls.CallDirection
import com.selvario.calls.CallView
import kotlinx.coroutines.launch
import staff.ui.StaffInk
import staff.ui.rememberNowMs
import staff.ui.staffNote
import staff.ui.staffPage

/**
 * The call log: every call, or only the flagged ones. A tap opens the call's chat; the flag button
 * flags or unflags it. Calling itself is not in this version, which the notice at the top says.
 */
@Composable
fun CallHistory(onBack: () -> Unit, onOpenChat: (String, String, Boolean) -> Unit) {
    // remember keeps a single registry for as long as the screen stays composed.
    val registry = remember { CallBridge.registry() }
    val calls by registry.calls.collectAsState()
    val loaded by registry.loaded.collectAsState()
    val offline by registry.offline.collectAsState()
    val scope = rememberCoroutineScope()
    // This time feeds callDetail's check for calls under a minute old.
    val nowMillis = rememberNowMs()
    var flaggedOnly by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var refreshing by remember { mutableStateOf(false) }

    // Keyed on the filter, so it runs on first composition and again on each switch, and a switch
    // cancels the run still in progress.
    LaunchedEffect(flaggedOnly) {
        refreshing = true
        // Whatever refresh returns replaces the previous message, including a null.
        error = registry.refresh(flaggedOnly)
        refreshing = false
    }

    // Filtering again here keeps unflagged entries in the collected list from showing under
    // Flagged.
    val shown = if (flaggedOnly) calls.filter { it.isFlagged } else calls
    val rows = CallItemContent(
        calls = shown,
        flaggedOnly = flaggedOnly,
        flaggedHighlight = true,
        plainHighlight = false,
        rowStyle = 0,
        nowMillis = nowMillis,
        onOpenCall = { call ->
            val title = call.contact.name.ifBlank { if (call.contact.isOffice) "Office" else "Chat" }
            if (call.conversationId.isNotBlank()) onOpenChat(call.conversationId, title, call.contact.isOffice)
        },
        onCallAction = { call ->
            scope.launch { error = registry.setFlagged(call, !call.isFlagged) }
        },
    )

    staffPage(
        "Calls",
        onBack,
        refreshing = refreshing,
        onRefresh = {
            scope.launch {
                // Pull-to-refresh repeats the effect's steps with the filter as it is now.
                refreshing = true
                error = registry.refresh(flaggedOnly)
                refreshing = false
            }
        },
    ) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad)) {
            // The notice is always the first item; this@item passes the item's LazyItemScope to
            // the shared lambda.
            item(key = "notice") { Box(Modifier.padding(horizontal = 16.dp)) { CallHistorySingletons.callingNoticeLambda(this@item) } }
            // The offline notice is added only while the registry reports offline.
            if (offline) item(key = "offline") { Box(Modifier.padding(horizontal = 16.dp)) { CallHistorySingletons.noConnectionLambda(this@item) } }
            item(key = "head") {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // While offline, any error is hidden and only the offline notice shows.
                    error?.takeIf { !offline }?.let { staffNote(it) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(selected = !flaggedOnly, onClick = { flaggedOnly = false }, label = { Text("All") })
                        FilterChip(selected = flaggedOnly, onClick = { flaggedOnly = true }, label = { Text("Flagged") })
                    }
                }
            }
            // The loading item shows until the first load finishes; the empty message can appear
            // only after that.
            if (!loaded) {
                item(key = "loading", content = CallHistorySingletons.emptyStateLambda)
            } else if (shown.isEmpty()) {
                item(key = "empty") {
                    Text(
                        if (flaggedOnly) "No flagged calls." else "No calls yet.",
                        modifier = Modifier.fillMaxWidth().padding(32.dp),
                        color = StaffInk.softColor(),
                    )
                }
            }
            // Rows are keyed by call id, so a row keeps its item state when the list reorders.
            // LazyColumn rejects two items with the same key, so ids must be unique.
            items(shown.size, key = { shown[it].id }) { index -> rows(this, index) }
        }
    }
}

/**
 * One call of the log: the contact, which way the call went (missed in the warning colour), when
 * and how long, and the flag button. [highlight] tints a flagged call's row.
 */
@Composable
fun CallHistoryRow(
    call: CallView,
    flaggedOnly: Boolean,
    highlight: Boolean,
    rowStyle: Int,
    nowMillis: Long,
    onOpenCall: () -> Unit,
    onAction: () -> Unit,
) {
    // The name falls back to "Office" or "Call", unlike the chat title, which falls back to
    // "Chat".
    val name = call.contact.name.ifBlank { if (call.contact.isOffice) "Office" else "Call" }
    val tint = if (call.missed) CallInk.warnColor else CallInk.normalColor
    // A highlighted row gets the warning colour at 8% alpha.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (highlight) CallInk.warn.copy(alpha = 0.08f) else Color.Transparent)
            .clickable(onClick = onOpenCall)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChatAvatar(name, call.contact.avatar, size = 40.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A missed call shows its name in the warning colour as well as its icon.
            Text(
                name,
                fontWeight = FontWeight.SemiBold,
                color = if (call.missed) CallInk.warnColor else MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    when {
                        // Missed is checked first, so a missed outgoing call shows the missed
                        // icon.
                        call.missed -> Icons.AutoMirrored.Filled.CallMissed
                        call.direction == CallDirection.OUTGOING -> Icons.AutoMirrored.Filled.CallMade
                        else -> Icons.AutoMirrored.Filled.CallReceived
                    },
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = tint,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    callDetail(call, nowMillis),
                    color = StaffInk.softColor(),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The filled flag means flagged; the tap only calls onAction, and the icon changes once
        // the registry's data does.
        IconButton(onClick = onAction) {
            Icon(
                if (call.isFlagged) Icons.Filled.Flag else Icons.Outlined.Flag,
                contentDescription = if (call.isFlagged) "Remove flag" else "Flag",
                tint = if (call.isFlagged) CallInk.warn else StaffInk.softColor(),
            )
        }
    }
}

/** "WhatsApp · 14:05 · 3 min", "Missed · yesterday's date"; a call in the last minute says "now". */
private fun callDetail(call: CallView, nowMillis: Long): String {
    val parts = mutableListOf<String>()
    // The match is exact and case-sensitive; any other app value adds no label.
    if (call.app == "whatsapp") parts += "WhatsApp"
    if (call.missed) parts += "Missed"
    // A call less than 60 s before nowMillis, or one stamped after it, reads "now"; any other call
    // shows listTimeOf.
    parts += if (nowMillis - call.startedAt < 60_000L) "now" else listTimeOf(call.startedAt)
    // Length is shown only for answered calls with a positive duration: 185 s gives "3 min" by
    // integer division, 45 s gives "45 s".
    if (!call.missed && call.durationSeconds > 0) {
        val minutes = call.durationSeconds / 60
        parts += if (minutes > 0) "$minutes min" else "${call.durationSeconds} s"
    }
    // Appended last, only when the call has an answerer.
    call.answerer?.let { parts += "taken by ${it.name}" }
    // Parts are joined with a middle dot, for example "WhatsApp · now · 3 min · taken by" plus the
    // answerer's name.
    return parts.joinToString(" \u00B7 ")
}

/*
 * Shared pieces for the chat's "more" pages: morePage lays a titled full page over the screen by
 * handing everything to ChatFullPage, and scheduleSheet is a dialog that turns a typed day and
 * time into a future instant. scheduleSheet keeps its field text and error message as remembered
 * state. It checks the text only when Set is tapped, and onPick fires only when that check passes.
 * Cancel or a dismiss goes straight to onDismiss.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/** A page of a chat's "more" menu, drawn over the screen with a back arrow. */
@Composable
fun morePage(title: String, onBack: () -> Unit, subtitle: String? = null, content: @Composable ColumnScope.() -> Unit) {
    ChatFullPage(title, onBack, subtitle, content = content)
}

/**
 * Asks for a day and a time of this computer's zone; [onPick] gets it as an ISO instant. A time
 * that cannot be read, or that has passed, is not handed on.
 */
@Composable
fun scheduleSheet(title: String, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    // The zone is read on every recomposition, but only the first read seeds the remembered
    // default below.
    val zone = TimeZone.currentSystemDefault()
    // The default is one hour from now. It is remembered, so it does not drift while the user
    // types.
    val soon = remember { Clock.System.now().plus(kotlin.time.Duration.parse("1h")).toLocalDateTime(zone) }
    var day by remember { mutableStateOf(soon.date.toString()) }
    // LocalTime's text can carry seconds, for example "17:30:12.345"; take(5) keeps "17:30", the
    // HH:MM form the field asks for.
    var time by remember { mutableStateOf(soon.time.toString().take(5)) }
    // Null means no message. Each tap on Set sets it again, so a valid second try clears the
    // earlier text.
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(day, { day = it }, label = { Text("Day (YYYY-MM-DD)") }, singleLine = true)
                OutlinedTextField(time, { time = it }, label = { Text("Time (HH:MM)") }, singleLine = true)
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val picked = runCatching {
                    // Either parse throws on text it cannot read. runCatching turns that into
                    // null, which picks the format message below.
                    LocalDateTime(LocalDate.parse(day.trim()), LocalTime.parse(time.trim())).toInstant(zone)
                }.getOrNull()
                error = when {
                    picked == null -> "Write the day as 2025-01-31 and the time as 17:30."
                    // The time is compared with the clock at the moment of the tap, not when the
                    // sheet opened, so a default left open past its hour is refused.
                    picked <= Clock.System.now() -> "Pick a time still to come."
                    else -> null
                }
                if (error == null) onPick(picked.toString())
            }) { Text("Set") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/*
 * Draws one message as a clickable list row: a header with the sender label and a short date, then
 * up to three lines of text with the search query highlighted, then an inset divider. Clicks pass
 * the row's message back through onClick. Reading query.value here makes the row recompose
 * whenever the query changes.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatMessage

@Composable
internal fun MessageRowContent(
    message: ChatMessage,
    onClick: (ChatMessage) -> Unit,
    query: MutableState<String>,
    highlight: Color,
    currentUserId: String,
    unknownSender: String,
) {
    // Keyed on onClick and message, so the same lambda is reused across recompositions until
    // either of them changes.
    val clickHandler = remember(onClick, message) { { onClick(message) } }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = clickHandler)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
        ) {
            // The current user's own messages show "You"; other messages show senderName, or
            // unknownSender when that name is blank.
            val senderLabel = when (message.senderId) {
                currentUserId -> "You"
                else -> message.senderName.ifBlank { unknownSender }
            }
            // weight(1f) gives the label all the remaining width, which pushes the date to the end
            // of the row.
            Text(
                text = senderLabel,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.weight(1f),
            )
            // sentAt is read as epoch milliseconds and passed to the formatter as an Instant
            // string.
            Text(
                text = DateFormatter.formatShortDate(kotlin.time.Instant.fromEpochMilliseconds(message.sentAt).toString()),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            text = buildHighlight(message.text, query.value.trim(), highlight),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )
    }
    // Placed outside the Column, so the divider is not part of the clickable area.
    HorizontalDivider(modifier = Modifier.padding(start = 20.dp))
}

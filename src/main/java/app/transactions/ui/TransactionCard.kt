/*
 * Draws one transaction as a clickable card, with a text column on the left and the amount and
 * status on the right. The two formatting helpers turn the transaction's currency, amount and
 * creation time into display text. The status string picks a fixed label and colour for the three
 * known values and shows any other value as given, with its first letter raised.
 */
package app.transactions.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.utils.DateUtils
import com.selvario.models.StudentTransaction
import formatting.PriceFormatter

/** "NPR 4,500" style amount; a missing currency falls back to NPR. */
internal fun formatAmount(currency: String?, amount: Double?): String =
    "${currency?.takeIf { it.isNotBlank() } ?: "NPR"} ${PriceFormatter.format(amount ?: 0.0)}"

/**
 * A null date gives an empty string. Otherwise DateUtils formats it with this day-month-year,
 * 12-hour pattern, reading the input as UTC.
 */
internal fun formatTransactionDate(date: String?): String =
    date?.let { DateUtils.formatDate(it, "d MMM yyyy, h:mm a", isUtc = true) }.orEmpty()

/** The label and colour of a transaction's status. */
@Composable
private fun statusLabel(status: String?): Pair<String, Color> = when (status) {
    "paid" -> "Paid" to Color(0xFF2E7D32)
    "pending_review" -> "Under review" to Color(0xFFB26A00)
    "failed" -> "Failed" to MaterialTheme.colorScheme.error
    else -> (status ?: "").replaceFirstChar { it.uppercase() } to MaterialTheme.colorScheme.onSurfaceVariant
}

/** One row of the transaction list: what was bought, when, how, the amount and the status. */
@Composable
fun transactionCard(
    transaction: StudentTransaction,
    selected: Boolean,
    action: () -> Unit,
) {
    // An unknown status such as "refunded" reads "Refunded" in the muted colour, and a null status
    // gives an empty label.
    val (label, color) = statusLabel(transaction.status)
    // A selected card gets a 2 dp primary border; unselected cards have none.
    Card(
        onClick = action,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Weighted to take the width the amount column leaves, so a long title wraps and then
            // ellipsizes at two lines instead of pushing the amount out.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = transaction.title.orEmpty(),
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // An empty formatted date and a null channel are both dropped before joining, so "
                // · " separates only the parts that are present, and the line is empty when
                // neither is.
                Text(
                    text = listOfNotNull(formatTransactionDate(transaction.createdAt).ifEmpty { null }, transaction.channel)
                        .joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A blank currency falls back to NPR just as a null one does, and a null amount is
                // formatted as 0.0.
                Text(
                    text = formatAmount(transaction.currency, transaction.amount),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(text = label, style = MaterialTheme.typography.labelMedium, color = color)
            }
        }
    }
}

/*
 * Renders one queue row as a clickable card with an initial avatar, the student's name, a hand-in
 * line and a status chip. The item index picks the row from the held list. The shared now value
 * makes every age relative to the same moment. A click passes the row to onSelect through
 * RowSelectAction.
 */
package staff.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.staff.StaffQueueRow
import com.selvario.staff.ago
import com.selvario.staff.score

/** One queue row, drawn as a card. */
class LazyRowItemsContent(
    private val list: List<StaffQueueRow>,
    private val onSelect: (StaffQueueRow) -> Unit,
    private val now: Long,
) {

    @Composable
    operator fun invoke(
        p1: LazyItemScope,
        i: Int,
    ) {
        val row = list.get(i)
        // Keyed on onSelect and row, so the click action is rebuilt only when one of them changes,
        // not on every recomposition.
        val open = remember(onSelect, row) { RowSelectAction(onSelect, row) }
        staffCard(onClick = open, padding = 12.dp) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                initial(row.student?.name.orEmpty(), size = 38.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        row.student?.name ?: "A student",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // Appends " · late" only for late rows, after the age text that ago derives
                    // from handedInAt and now.
                    Text(
                        "handed in ${ago(row.handedInAt, now)}" +
                            if (row.isLate) " · late" else "",
                        color = StaffInk.softColor(),
                        fontSize = 12.sp,
                    )
                }
                // Checked rows show score over maxScore, with missing values shown as 0.0.
                // Checking rows show the text before the first space of checkerName, or "a
                // teacher" when it is null. Any other status shows "To check" in the primary
                // color.
                val chip = when (row.status) {
                    "checked" -> "${score(row.score ?: 0.0)} / ${score(row.maxScore ?: 0.0)}" to StaffInk.goodColor()
                    "checking" -> "With ${row.checkerName?.substringBefore(' ') ?: "a teacher"}" to StaffInk.lateColor()
                    else -> "To check" to MaterialTheme.colorScheme.primary
                }
                staffChip(chip.first, chip.second)
            }
        }
    }
}

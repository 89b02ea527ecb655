/*
 * Draws one roll entry as a card with a status dot, the person's name and detail, and then either
 * a read-only status label or a row of four status chips. The canMark flag chooses between those
 * two forms. In the chip form, a tap sends the row id and the chip's label text to onMark, and
 * chips respond only while open is true.
 */
package app.attendance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.attendance.AttStatus
import com.selvario.attendance.AttendanceViewModel.DoorInfo
import com.selvario.attendance.ClassCounts
import com.selvario.attendance.ClassSession
import com.selvario.attendance.RollRow
import staff.ui.StaffCard
import staff.ui.StaffInk

@Composable
private fun RollLine(row: RollRow, canMark: Boolean, open: Boolean, onMark: (String, String) -> Unit) {
    // Each pair links the chip caption to its status. The caption is also the string passed to
    // onMark, and the list order sets the left-to-right order of the chips.
    val statusLabels = listOf(
        "Present" to AttStatus.Present,
        "Late" to AttStatus.Late,
        "Absent" to AttStatus.Absent,
        "Excused" to AttStatus.Excused,
    )
    StaffCard(modifier = Modifier.fillMaxWidth(), corner = 10.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The dot colour comes from row.status, which may be null, as the fallback on the
            // read-only label shows.
            Box(modifier = Modifier.size(9.dp).background(toColor(rowDotColor(row.status)), CircleShape))
            // weight(1f) gives the text column whatever width remains, so long names are cut with
            // an ellipsis instead of pushing the chips aside.
            Column(modifier = Modifier.weight(1f)) {
                Text(row.name, fontWeight = FontWeight.SemiBold, fontSize = 13.5.sp, color = StaffInk.inkColor(), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(row.detail, fontSize = 10.5.sp, color = StaffInk.softColor(), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (!canMark) {
                // A null status reads "Not yet marked"; otherwise the enum constant's name is
                // shown.
                Text(row.status?.name ?: "Not yet marked", fontSize = 11.sp, color = StaffInk.softColor())
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    statusLabels.forEach { pair ->
                        val selected = row.status == pair.second
                        // Only the selected chip uses this colour; the others use the faint
                        // background.
                        val colour = toColor(bandFillColor(pair.second))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (selected) colour else StaffInk.faintColor())
                                .clickable(enabled = open) { onMark(row.id, pair.first) }
                                .padding(horizontal = 7.dp, vertical = 5.dp)
                        ) {
                            // White text sits on the coloured selected fill; unselected chips use
                            // soft text on the faint background.
                            Text(pair.first, fontSize = 9.5.sp, fontWeight = FontWeight.SemiBold, color = if (selected) Color.White else StaffInk.softColor())
                        }
                    }
                }
            }
        }
    }
}

package app.attendance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.keepScreenOn
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.attendance.AttendanceViewModel.DoorInfo
import com.selvario.attendance.ClassSession
import com.selvario.attendance.RollRow
import staff.ui.AvatarInitial
import staff.ui.StaffInk

/**
 * Draws one student line with a name, a detail line and status controls.
 */
@Composable
private fun rollLineContent(
    row: RollRow, marking: Boolean, editable: Boolean, onAction: (String, String) -> Unit
) {
    BoxWithConstraints {
        // Under 300dp the avatar is hidden and the status buttons get smaller spacing and height,
        // leaving room for the name.
        val narrow = maxWidth < 300.dp
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (!narrow) {
                AvatarInitial(row.studentName, 34.dp)
                Spacer(Modifier.width(10.dp))
            }
            // The weight lets the name column take only the width left over, so the status
            // controls keep their size and long names wrap to two lines, then ellipsize.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    row.studentName.ifBlank { "Student" },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // Any method other than "device" or "code" maps to an empty label, so it is left
                // out of the detail line.
                val how = when (row.how) {
                    "device" -> "Device"
                    "code" -> "Door code"
                    else -> ""
                }
                // Blank parts are dropped before joining, so "Door code" with note "late" gives
                // "Door code · late", and with both blank no second line is drawn.
                val dot = listOf(how, row.note).filter { it.isNotBlank() }.joinToString(" · ")
                if (dot.isNotBlank()) {
                    Text(
                        dot,
                        color = StaffInk.softColor(),
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // While marking, one button per status is shown; otherwise only the current status chip.
            if (!marking) {
                MarkChip(row.status, editable)
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(if (narrow) 4.dp else 6.dp)) {
                    options.forEach { (status, label) ->
                        val selected = row.status == status
                        val tint = markTint(status)
                        Box(
                            modifier = Modifier.height(if (narrow) 34.dp else 36.dp).clip(CircleShape)
                                .background(if (selected) tint else Color.Transparent)
                                .border(1.dp, if (selected) tint else StaffInk.hairlineColor(), CircleShape)
                                .clickable { onAction(row.key(), status) },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                label,
                                color = if (selected) MaterialTheme.colorScheme.surface else StaffInk.softColor(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun doorCodeScreenBody(doorCode: State<DoorInfo>, teacherKey: String, ticks: MutableIntState, pad: PaddingValues) {
    val info by doorCode
    // The session is only shown when the door info belongs to this teacher.
    val session: ClassSession? = info.session?.takeIf { info.teacherKey == teacherKey }
    // The tick count is read here, so each change recomposes the content, and the screen stays
    // awake while it is shown.
    DoorCodeContent(session, ticks.intValue, info.error, pad, Modifier.keepScreenOn())
}

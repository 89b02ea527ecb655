package app.attendance.ui

import P.aG_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.attendance.AttendanceFormats
import com.selvario.attendance.ClassSession
import com.selvario.attendance.RollRow
import staff.ui.StaffInk
import staff.ui.staffChip

// Status chip shown at the end of the class header row.
@Composable
private fun ClassStatusBadge(session: ClassSession) {
    if (session.isOpen) {
        staffChip(
            "Open",
            MaterialTheme.colorScheme.primary,
        )
    } else {
        staffChip(
            "Closed",
            StaffInk.instance.softColor,
            icon = aG_2.a(K.a.d_2.a),
        )
    }
}

// Body of the class header: title, details line, status chip and the counts row.
@Composable
private fun ClassHeadContent(session: ClassSession) {
    // Blank parts are dropped before joining, so a code "CS101" with a blank name gives "CS101"
    // and not "CS101: ". If both are blank, the title falls back to "Class".
    val who = listOf(session.courseCode, session.courseName)
        .filter { it.isNotBlank() }
        .joinToString(": ")
        .ifBlank { "Class" }
    // Blank entries, such as an empty room, are filtered out so the details line never shows
    // doubled or trailing " · " separators.
    val meta = listOf(
        AttendanceFormats.formatDate(session.date),
        AttendanceFormats.formatTimeRange(session.startTime, session.endTime, session.period),
        session.room,
        AttendanceFormats.formatKind(session.kind),
    ).filter { it.isNotBlank() }.joinToString(" · ")

    Column(verticalArrangement = Arrangement.Top) {
        TitleRow(
            title = who,
            subtitle = meta,
            trailingContent = {
                ClassStatusBadge(session)
            },
        )
        Spacer(Modifier.height(14.dp))
        CountsRow(session.counts)
    }
}

/**
 * The action receives the student id first, then the status.
 */
private fun invokeRowAction(action: (String, String) -> Unit, row: RollRow, status: String) = action(row.studentId, status)

package app.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.attendance.ClassSession
import com.selvario.attendance.RollRow
import com.selvario.attendance.state.DoorInfo
import staff.ui.StaffColors
import staff.ui.staffButton
import staff.ui.staffCard
import staff.ui.staffQuietButton

@Composable
private fun closeClassConfirmation(
    session: ClassSession,
    open: MutableState<Boolean>,
    onClose: () -> Unit,
    doorInfo: DoorInfo,
) {
    Column {
        Text(
            text = "Close this class?",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.W900,
        )
        val left = session.counts().unmarked()
        // Both messages end in a space because the closing warning is appended next. For example,
        // 3 unmarked with a default of "absent" reads "3 students are not marked and will be
        // absent."
        val defaultMsg = if (left > 0) {
            "$left ${if (left == 1) "student is" else "students are"} not marked and will be ${if (session.defaultMark() == "absent") "absent" else "present"}. "
        } else "Everyone is marked. "
        val trailing = defaultMsg + "After closing, only the office can change a mark."
        Text(
            text = trailing,
            modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
            color = StaffColors.muted,
            fontSize = 13.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            staffQuietButton(
                label = "Not yet",
                onClick = { open.value = false },
                modifier = Modifier.weight(1f),
            )
            // onClose runs before the card collapses, so the close happens even if resetting open
            // triggers a recomposition.
            staffButton(
                label = "Close now",
                onClick = {
                    onClose()
                    open.value = false
                },
                modifier = Modifier.weight(1f),
                backgroundColor = doorInfo.errorColor(),
            )
        }
    }
}

@Composable
private fun teachClassControls(
    session: ClassSession,
    onAddStudents: () -> Unit,
    onSetAll: (String) -> Unit,
    open: MutableState<Boolean>,
    doorInfo: DoorInfo,
    onClose: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Only offered while some students are unmarked. It applies the session's default mark to
        // them, which is the same outcome the close message predicts.
        if (session.counts().unmarked() > 0) {
            val absent = session.defaultMark() == "absent"
            val opposite = if (absent) "Everyone else is absent" else "Everyone else is present"
            staffQuietButton(
                label = opposite,
                onClick = { onSetAll(session.defaultMark()) },
                modifier = Modifier.fillMaxWidth()
            )
        }
        staffQuietButton(
            label = "Add new students",
            onClick = onAddStudents,
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Default.Add
        )
        // The caller owns open, so the confirmation card stays shown across recompositions until a
        // button resets it.
        if (!open.value) {
            staffButton(
                label = "Close the class",
                onClick = { open.value = true },
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Default.Lock,
                backgroundColor = doorInfo.errorColor()
            )
        } else {
            staffCard(modifier = Modifier.fillMaxWidth()) {
                closeClassConfirmation(session, open, onClose, doorInfo)
            }
        }
    }
}

private fun populateTeachList(
    session: ClassSession?,
    all: List<RollRow>,
    status: String?,
    onOpenDoor: () -> Unit,
    onAddStudents: () -> Unit,
    onSetAll: (String) -> Unit,
    query: MutableState<String>,
    onPick: (String, String) -> Unit,
    open: MutableState<Boolean>,
    doorInfo: DoorInfo,
    onClose: () -> Unit,
    lazy: LazyListScope,
) {
    // With no session only the placeholder item is added, so nothing below may assume a session
    // exists.
    if (session == null) {
        lazy.item(key = "ghost") { renderPlaceholder(doorInfo) }
        return
    }
    lazy.item(key = "head") { renderSessionDetails(session) }
    if (doorInfo.warning() != null) {
        // orEmpty keeps Text supplied with a non-null string when warning() is read again.
        lazy.item(key = "message") { Text(text = doorInfo.warning().orEmpty()) }
    }
    // "One moment…" status is swallowed; other statuses shown as-is
    if (status != null && status != "One moment…") {
        lazy.item(key = "said") { Text(text = status) }
    }
    // "Closed" and "Look" never both appear; "Look" means the class is open but has no students.
    if (!session.attendanceOpen()) {
        lazy.item(key = "closed") { Text(text = "Closed", fontSize = 12.sp) }
    } else if (!session.hasStudents()) {
        lazy.item(key = "look") { Text(text = "Look", fontSize = 12.sp) }
    }
    if (session.attendanceOpen() && session.hasStudents() && session.verification() == "code") {
        lazy.item(key = "door") { renderDoorCode(onOpenDoor) }
    }
    if (session.attendanceOpen() && session.hasStudents() && session.verification() == "device") {
        lazy.item(key = "device") { Text(text = "Device", fontSize = 12.sp) }
    }
    lazy.item(key = "h-roll") { renderRollTitle(session, doorInfo) }
    if (session.attendanceOpen() && session.hasStudents() && doorInfo.studentRows().isNotEmpty()) {
        lazy.item(key = "legend") { Text(text = "Legend", fontSize = 12.sp) }
    }
    // The search appears at 9 or more rows, counted from doorInfo.studentRows, while the rows
    // below come from all.
    if (doorInfo.studentRows().size > 8) {
        lazy.item(key = "search") { renderSearch(query) }
    }
    if (doorInfo.studentRows().isEmpty()) {
        lazy.item(key = "roll-empty") { renderEmptyRoll(doorInfo) }
    }
    // Compose requires lazy-list keys to be unique, so rowKey must give each row a distinct key
    // that also differs from the fixed keys like "head" and "actions".
    lazy.items(all, key = { row -> rowKey(row) }) { row ->
        rollLine(row, session.attendanceOpen(), session.hasStudents(), onPick)
    }
    // The controls show only while attendance is open with students, so closing the class removes
    // them.
    if (session.attendanceOpen() && session.hasStudents()) {
        lazy.item(key = "actions") {
            teachClassControls(session, onAddStudents, onSetAll, open, doorInfo, onClose)
        }
    }
}

package app.attendance.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.attendance.AttendanceFormats
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.Batch
import com.selvario.attendance.DoorCode
import kotlinx.coroutines.launch
import staff.ui.StaffInk
import staff.ui.fitText
import staff.ui.tabularTextStyle

// region — the door code a student types into the app.
@Composable
private fun DoorCodeColumn(code: DoorCode, secondsLeft: Int) {
    Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
        Text("Type this in the app", color = StaffInk.soft, fontSize = 14.sp)
        fitText(AttendanceFormats.formatCode(code.value), 76.sp, FontWeight.Bold,
            MaterialTheme.colorScheme.onSurface, Modifier.fillMaxWidth().padding(vertical = 6.dp), TextAlign.Center)
        // A zero or negative count is shown as waiting for the next code, never as "Changes in 0
        // s".
        Text(when {
                 !code.rotates -> "This code stays the same until the class is closed."
                 secondsLeft > 0 -> "Changes in ${secondsLeft} s"
                 else -> "Getting the next code…"
             },
            color = if (secondsLeft in 1..5) StaffInk.late else StaffInk.soft,
            fontSize = 14.sp, fontWeight = FontWeight.Medium, style = tabularTextStyle)
    }
}
// endregion

// region — open a class.
private fun resetDraft(a1: androidx.compose.runtime.MutableState<NewClassForm>, a2: androidx.compose.runtime.MutableState<String?>, m1: NewClassForm) {
    // Clearing the message here means a reset never leaves an earlier validation error on screen.
    writePicker(a1, m1)
    writeFilter(a2, null)
}

private fun submitNewClass(
        scope: kotlinx.coroutines.CoroutineScope,
        a1: androidx.compose.runtime.MutableState<NewClassForm>,
        a2: androidx.compose.runtime.MutableState<String?>,
        a3: androidx.compose.runtime.MutableState<Boolean>,
        d_: AttendanceViewModel,
        a4: CorrectionRequest) {
    // The checks run in order (batch, then day, then both times) and only the first gap is
    // reported. Each failed check writes its message and returns without launching.
    val draft = readPicker(a1)
    val pick = draft.batch ?: run {
        writeFilter(a2, "Pick the course or package"); return
    }
    if (draft.day.isBlank()) { writeFilter(a2, "Pick the day"); return }
    if (draft.start.isBlank() || draft.end.isBlank()) { writeFilter(a2, "Pick when the class starts and ends"); return }
    // Nothing is launched while the flag in a3 reads true, so a repeated tap does not start a
    // second createNewClass.
    if (readExpanded(a3)) return
    scope.launch { createNewClass(d_, pick, a4, a3, a1, a2) }
}

@Composable
private fun NewClassScreenContent(
        pair: Pair<String, String>?,
        scope: kotlinx.coroutines.CoroutineScope,
        d_: AttendanceViewModel,
        a1: CorrectionRequest,
        a2: androidx.compose.runtime.MutableState<NewClassForm>,
        a3: androidx.compose.runtime.MutableState<List<Batch>>,
        a4: androidx.compose.runtime.MutableState<Boolean>,
        a5: androidx.compose.runtime.MutableState<String?>,
        at1: PaddingValues) {
    // When a door/day pair is present, only the header is drawn and the form is skipped.
    pair?.let { (door, day) ->
        TeachHeader(door, day, at1)
        return
    }
    val m1 = readPicker(a2)
    NewClassContent(m1, readBatches(a3), readExpanded(a4), readFilter(a5), { resetDraft(a2, a5, it) }, { submitNewClass(scope, a2, a5, a4, d_, a1) }, at1)
}
// endregion

// region ════════════════════════════════════════════════════════════════════════════
//  NEW CLASS — choose the course or package, then the day and the times.
// ════════════════════════════════════════════════════════════════════════════════════

private fun ignoreDraft(m1: NewClassForm) {}
private fun doNothing() {}

private fun selectCourseMode(function: (NewClassForm) -> Unit, m1: NewClassForm) {
    // Switching kind drops the chosen batch, so a course batch can't stay selected under package
    // mode.
    function(m1.copy(kind = "course", batch = null))
}

private fun selectPackageMode(function: (NewClassForm) -> Unit, m1: NewClassForm) {
    function(m1.copy(kind = "package", batch = null))
}

private fun clearModeSelection(function: (NewClassForm) -> Unit, m1: NewClassForm) {
    function(m1.copy(batch = null))
}

@Composable
private fun ChangeButton(function: (NewClassForm) -> Unit, m1: NewClassForm) {
    Text("Change", Modifier.clip(RoundedCornerShape(50)).clickable { clearModeSelection(function, m1) }.padding(6.dp),
        color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
}

@Composable
private fun BatchInfoDialog(batch: Batch, function: (NewClassForm) -> Unit, m1: NewClassForm) {
    TitleRow(batch.name.ifBlank { "Batch" }, "Everyone enrolled in it is put on the roll.",
        trailing = { ChangeButton(function, m1) })
}

private fun updateTitle(function: (NewClassForm) -> Unit, m1: NewClassForm, s1: String) {
    function(m1.copy(search = s1))
}

@Composable
private fun BatchLabel(batch: Batch) {
    Text(batch.name.ifBlank { "Batch" }, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
        fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 2)
}

/**
 * This writes the day field.
 */
private fun updateStartField(function: (NewClassForm) -> Unit, m1: NewClassForm, s1: String) {
    function(m1.copy(day = s1))
}

/**
 * This writes the start time.
 */
private fun updateEndField(function: (NewClassForm) -> Unit, m1: NewClassForm, s1: String) {
    function(m1.copy(start = s1))
}

/**
 * This writes the end time.
 */
private fun updateDateField(function: (NewClassForm) -> Unit, m1: NewClassForm, s1: String) {
    function(m1.copy(end = s1))
}

private fun selectRollMode(function: (NewClassForm) -> Unit, m1: NewClassForm) {
    function(m1.copy(mode = "roll"))
}

private fun selectCodeMode(function: (NewClassForm) -> Unit, m1: NewClassForm) {
    function(m1.copy(mode = "code"))
}

private fun updateNotesField(function: (NewClassForm) -> Unit, m1: NewClassForm, s1: String) {
    // Text past 120 characters is dropped. A 130-character paste keeps its first 120.
    function(m1.copy(topic = s1.take(120)))
}

private fun updateLocationField(function: (NewClassForm) -> Unit, m1: NewClassForm, s1: String) {
    // Room text is cut to 60 characters.
    function(m1.copy(room = s1.take(60)))
}

@Composable
private fun ModeChoiceLabel(s1: String, s2: String) {
    TitleRow(s1, s2, maxLines = 5)
}

private fun selectBatch(function: (NewClassForm) -> Unit, m1: NewClassForm, batch: Batch) {
    // The search text is emptied once a batch is picked.
    function(m1.copy(batch = batch, search = ""))
}
// endregion

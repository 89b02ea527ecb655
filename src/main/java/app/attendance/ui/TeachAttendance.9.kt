package app.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.ClassList
import com.selvario.attendance.ClassSession
import com.selvario.attendance.SessionFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ClassCardWrapper(session: ClassSession, onClick: () -> Unit) {
    ClassCard(session, onClick)
}

@Composable
private fun ClassCardContent(session: ClassSession) {
    Column {
        // Title from the non-blank name parts, or "Class" when both are blank.
        val who = listOf(session.subject, session.topic).filter { it.isNotBlank() }.joinToString(": ").ifBlank { "Class" }
        val time = SessionFormatter.timeText(session.day, session.start, session.end)
        // Blank parts are dropped before joining, so no stray separator appears. For example, time
        // "T", room "" and mode "M" give "T · M".
        val meta = listOf(time, session.room, SessionFormatter.modeText(session.mode)).filter { it.isNotBlank() }.joinToString(" · ")
        StaffListRow(title = who, subtitle = meta, trailing = { ClassCardTrailing() })
        Spacer(Modifier.height(10.dp))
        // Status chips: open or closed, then the counts.
        val marked = session.counts
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            if (session.isOpen) {
                staffChip(text = "Open", color = MaterialTheme.colorScheme.primary)
            } else {
                staffChip(text = "Closed", color = StaffTone.muted, icon = Icons.Default.Lock)
            }
            // The count of those present is shown against the enrolled total, whether the class is
            // open or closed.
            staffChip(text = "${marked.present} of ${session.enrolled} came", color = StaffTone.success)
            // The unmarked count only matters while the class is open, so a closed class never
            // shows it. The absent count shows in both states.
            if (marked.unmarked > 0 && session.isOpen) {
                staffChip(text = "${marked.unmarked} not marked", color = StaffTone.warning)
            }
            if (marked.absent > 0) {
                staffChip(text = "${marked.absent} absent", color = StaffTone.danger)
            }
        }
        if (session.note.isNotBlank()) {
            Text(
                text = session.note,
                modifier = Modifier.padding(top = 8.dp),
                color = StaffTone.muted,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun LazyItemScope.ClassHead(onNew: () -> Unit) {
    staffPrimaryButton(text = "New class", onClick = onNew, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.Add)
}

private fun LazyListScope.classesItems(
    state: AttendanceViewModel.ClassesUiState,
    list: ClassList?,
    day: String,
    dayLabel: String,
    onDayChange: (String) -> Unit,
    onOpen: (String) -> Unit,
    onNew: () -> Unit
) {
    item("day") { DayItem(day, dayLabel, onDayChange) }
    // The stale banner is added alongside whatever follows, not instead of it.
    if (state.status.isStale) {
        item("stale") { StaleItem() }
    }
    // No list yet: show the failure when loading failed, otherwise placeholders.
    if (list == null && state.status.hasFailed) {
        item("failed") { FailedItem(state) }
    } else if (list == null) {
        item("ghost") { GhostItem() }
    } else if (list.sessions.isEmpty()) {
        item("empty") { EmptyItem() }
    } else {
        // Items are keyed by session id, so a row keeps its state when the list changes. Ids must
        // be unique, because Compose rejects duplicate keys in a lazy list.
        items(list.sessions, key = { it.id }) { session ->
            ClassCard(session) { onOpen(session.id) }
        }
    }
    // The "New class" button is always the last item, whatever state the list is in.
    item("new") { ClassHead(onNew) }
}

@Composable
private fun TeachClassesContentWrapper(
    state: AttendanceViewModel.ClassesUiState,
    day: String,
    onDayChange: (String) -> Unit,
    onOpen: (String) -> Unit,
    onNew: () -> Unit,
    padding: PaddingValues
) {
    TeachClassesContent(state, day, onDayChange, onOpen, onNew, padding)
}

private fun finishClass(viewModel: AttendanceViewModel, classId: String, leaving: MutableState<Boolean>) {
    // The flag is set before finish is called, so it is already true while finish runs.
    leaving.value = true
    viewModel.finish(classId)
}

private fun noteChanged(viewModel: AttendanceViewModel, text: String) {
    viewModel.saveNote(text)
}

private fun launchOpenDoor(scope: CoroutineScope, viewModel: AttendanceViewModel, notice: MutableState<String>) {
    // The door call's result replaces whatever notice was shown before. The coroutine runs in the
    // given scope and ends with it.
    scope.launch { notice.value = viewModel.openDoor() }
}

private fun showDoor(actions: ScreenActions, classId: String) {
    actions.open("door", classId)
}

private fun launchCloseDoor(scope: CoroutineScope, viewModel: AttendanceViewModel, notice: MutableState<String>) {
    scope.launch { notice.value = viewModel.closeDoor() }
}

@Composable
private fun TeachClassBody(
    viewModel: AttendanceViewModel,
    scope: CoroutineScope,
    actions: ScreenActions,
    classId: String,
    padding: PaddingValues,
    state: State<AttendanceViewModel.ClassUiState>,
    notice: MutableState<String>
) {
    val classState = state.value
    val noticeText = notice.value
    // Callbacks are remembered so they stay the same across recompositions.
    val onMark: (String, String) -> Unit = remember(viewModel) { viewModel::mark }
    val onNote: (String) -> Unit = remember(viewModel) { { text: String -> noteChanged(viewModel, text) } }
    // These keys cover only scope and viewModel. The notice captured on first composition stays
    // the target after that.
    val onOpenDoor: () -> Unit = remember(scope, viewModel) { { launchOpenDoor(scope, viewModel, notice) } }
    val onDoor: () -> Unit = remember(actions, classId) { { showDoor(actions, classId) } }
    val onCloseDoor: () -> Unit = remember(scope, viewModel) { { launchCloseDoor(scope, viewModel, notice) } }
    TeachClassContent(classState, noticeText, onMark, onNote, onOpenDoor, onDoor, onCloseDoor, padding)
}

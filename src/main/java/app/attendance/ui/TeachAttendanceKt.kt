package app.attendance.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.attendance.ui.components.ChoiceCard
import app.attendance.ui.components.InfoMessage
import com.selvario.attendance.AttStatus
import com.selvario.attendance.AttendanceFormats
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.AttendanceViewModel.DoorInfo
import com.selvario.attendance.AttendanceViewModel.LoadState
import com.selvario.attendance.Batch
import com.selvario.attendance.ClassSession

@Composable
private fun ModeChoice(
    title: String,
    text: String,
    on: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(20.dp)
    val base = Modifier.fillMaxWidth()
    // Only the selected choice gets an outline.
    val chosen = if (on) {
        Modifier.border(1.5.dp, MaterialTheme.colorScheme.primary, shape)
    } else {
        Modifier
    }
    ChoiceCard(base.then(chosen), onClick, 14.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(
                text,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

private fun readAttStatus(state: State<AttStatus>): AttStatus = state.value

private fun readClassesState(state: State<LoadState>): LoadState = state.value

private fun readString(state: MutableState<String>): String = state.value

private fun writeString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readStatusChoice(state: State<AttStatus>): AttStatus = state.value

@Composable
private fun TeachClassesError(classes: LoadState) {
    // If the load reports no error text, this generic retry hint is shown instead.
    val message = classes.status.error
        ?: "Could not load the classes. Pull down to try again."
    InfoMessage(message)
}

private fun readRowState(state: State<DoorInfo>): DoorInfo = state.value

private fun readText(state: MutableState<String>): String = state.value

private fun writeText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun writeEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readQuery(state: MutableState<String>): String = state.value

private fun writeQuery(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readChecked(state: MutableState<Boolean>): Boolean = state.value

private fun writeChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readStatusPick(state: State<AttStatus>): AttStatus = state.value

private fun readSelection(state: State<DoorInfo>): DoorInfo = state.value

private fun readIntValue(state: MutableIntState): Int = state.intValue

private fun writeIntValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readStatusFinal(state: State<AttStatus>): AttStatus = state.value

private fun readPicker(state: MutableState<NewClassForm>): NewClassForm = state.value

private fun writePicker(state: MutableState<NewClassForm>, value: NewClassForm) {
    state.value = value
}

private fun readBatches(state: MutableState<List<Batch>>): List<Batch> = state.value

private fun writeBatches(state: MutableState<List<Batch>>, list: List<Batch>) {
    state.value = list
}

private fun readFilter(state: MutableState<String>): String = state.value

private fun writeFilter(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun writeExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun newStringState(): MutableState<String?> = mutableStateOf(null)

private fun getSessionValue(session: ClassSession): Any? = session.id

/**
 * A null argument asks the view model for its default day instead of a specific date.
 */
private fun onClassNameChanged(viewModel: AttendanceViewModel, draft: MutableState<String>, name: String) {
    // Picking today's date again loads the default (null) day.
    viewModel.loadClasses(if (name == readString(draft)) null else name)
}

private fun onClassFieldChanged(callbacks: NavCallbacks, value: String) {
    callbacks.onGo("class", value)
}

private fun onNewClassEdited(callbacks: NavCallbacks, state: State<LoadState>, draft: MutableState<String>) {
    // The new class takes the date of the loaded list. When that list has no date (the default
    // day), it falls back to today's date.
    val value = readClassesState(state).date ?: readString(draft)
    callbacks.onGo("new-class", value)
}

private fun refreshClasses(viewModel: AttendanceViewModel, refreshing: MutableState<Boolean>) {
    // The flag is set before the load starts, so the indicator appears as soon as the status
    // reports loading.
    writeFlag(refreshing, true)
    viewModel.loadClasses()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TeachClassesBody(
    notice: Pair<String, String>?,
    viewModel: AttendanceViewModel,
    refreshing: MutableState<Boolean>,
    classes: State<LoadState>,
    today: MutableState<String>,
    callbacks: NavCallbacks,
    pad: PaddingValues,
) {
    // A notice replaces the whole class list, including pull-to-refresh, with a header.
    if (notice != null) {
        TeachHeader(notice.first, notice.second, pad)
        return
    }
    // The pull indicator shows only while a load the user started by pulling is still running.
    // Loads started any other way, such as a date change, leave the flag false and show no
    // indicator.
    val isRefreshing = readFlag(refreshing) && readClassesState(classes).status.loading
    // The refresh callback is rebuilt only when the view model changes, so recompositions pass
    // PullToRefreshBox the same lambda.
    val onRefresh = remember(viewModel) { { refreshClasses(viewModel, refreshing) } }
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        val classesState = readClassesState(classes)
        val todayDate = readString(today)
        TeachClassesContent(
            classesState,
            todayDate,
            { name: String -> onClassNameChanged(viewModel, today, name) },
            { value: String -> onClassFieldChanged(callbacks, value) },
            { onNewClassEdited(callbacks, classes, today) },
            pad,
        )
    }
}

/**
 * Stepping passes the shifted date back through onDateChange rather than changing any state
 * directly.
 */
private fun previousDay(onDateChange: (String) -> Unit, date: String) {
    onDateChange(AttendanceFormats.shiftDays(date, -1))
}

private fun nextDay(onDateChange: (String) -> Unit, date: String) {
    onDateChange(AttendanceFormats.shiftDays(date, 1))
}

@Composable
private fun DateHeader(date: String?, today: String?, onDateChange: (String) -> Unit) {
    // With no date the label is just "Today". When the date matches today it shows "Today ·" and
    // the formatted date. Any other date uses the other formatDate form.
    val label = if (date == null) {
        "Today"
    } else if (date == today) {
        "Today \u00b7 " + AttendanceFormats.formatDate(date)
    } else {
        AttendanceFormats.formatDate(date, true)
    }
    // Without a concrete date there is nothing to shift from, so no previous or next handler is
    // passed.
    val onPrevious: (() -> Unit)? = if (date == null) null else {
        { previousDay(onDateChange, date) }
    }
    val onNext: (() -> Unit)? = if (date == null) null else {
        { nextDay(onDateChange, date) }
    }
    DateStepper(label, onPrevious, onNext)
}

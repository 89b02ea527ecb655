package app.attendance.ui

import P.al_2
import P.bj
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.AttendanceViewModel.DoorInfo
import com.selvario.attendance.ClassSession
import com.selvario.attendance.RollRow
import components.EmptyState
import components.ModeChoice
import components.SkeletonBlock
import components.coloredLabel
import components.staffButton
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun renderTeachClassScreen(
    live: Pair<String, String>?,
    viewModel: AttendanceViewModel,
    key: String,
    started: MutableState<Boolean>,
    doorState: State<DoorInfo>,
    scope: CoroutineScope,
    submit: CorrectionRequest,
    showFinish: MutableState<Boolean>,
    padding: PaddingValues,
) {
    // A non-null live pair replaces the whole refreshable content with the header.
    if (live != null) TeachHeader(live.first, live.second, padding) else {
        // The spinner stays up from the moment the class is started until door info is no longer
        // empty, so a pull made before starting shows no spinner.
        val refreshing = (started.value && doorState.value.isEmpty)
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = remember(viewModel, key) { { sendDoorAndMark(viewModel, key, started) } },
            modifier = Modifier.fillMaxSize(),
        ) { TeachClassScreenContent(viewModel, scope, submit, key, padding, doorState, showFinish) }
    }
}

private fun acceptStringPair(first: String, second: String) { }

private fun acceptString(text: String) { }

private fun doNothing() { }

private fun returnUnit() { }

private fun noAction() { }

private fun createStringState() = mutableStateOf("")

private fun createBooleanState(value: Boolean) = mutableStateOf(value)

@Composable
private fun renderDoorInfoItem(door: DoorInfo, itemScope: LazyItemScope) {
    // A code on an empty DoorInfo is not shown; until both conditions hold, three skeleton blocks
    // stand in for the content.
    if (door.code() != null && !door.isEmpty) {
        val message = door.code()!!
        coloredLabel(message)
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SkeletonBlock(Modifier.fillMaxWidth().height(130.dp))
            SkeletonBlock(Modifier.fillMaxWidth().height(60.dp))
            SkeletonBlock(Modifier.fillMaxWidth().height(60.dp))
        }
    }
}

@Composable
private fun renderSessionItem(door: ClassSession, itemScope: LazyItemScope) {
    renderSessionDetails(door)
}

@Composable
private fun renderDoorCodeText(door: DoorInfo, itemScope: LazyItemScope) {
    // Precondition: code() must be non-null here, or the !! throws a NullPointerException.
    val message = door.code()!!
    coloredLabel(message)
}

@Composable
private fun renderDoorTitle(text: String, itemScope: LazyItemScope) {
    coloredLabel(text, MaterialTheme.colorScheme.a())
}

@Composable
private fun renderShowDoor(onShow: () -> Unit, itemScope: LazyItemScope) {
    staffButton("Show the door code", onShow, Modifier.fillMaxWidth(), bj.a(K.a.d_2.a))
}

@Composable
private fun renderRollCount(session: ClassSession, door: DoorInfo, itemScope: LazyItemScope) {
    val title = when {
        // With a partial roll the title counts the rows actually held, so 25 rows give "Roll (the
        // first 25)".
        session.hasPartialRoll() -> "Roll (the first ${door.roll().size})"
        else -> "Roll"
    }
    ModeChoice(title)
}

private fun setSearchQuery(query: MutableState<String>, text: String) {
    query.value = text
}

@Composable
private fun renderSearchBox(query: MutableState<String>, itemScope: LazyItemScope) {
    DateHeaderChips("Find a student", query.value, remember(query) { { text: String -> setSearchQuery(query, text) } })
}

@Composable
private fun renderRollBody(door: DoorInfo, itemScope: LazyItemScope) {
    // An empty DoorInfo means no data yet, so a skeleton is shown instead of the "Nobody is on
    // this roll" message.
    if (door.isEmpty) {
        SkeletonBlock(Modifier.fillMaxWidth().height(60.dp))
    } else EmptyState(
        al_2.a(K.a.d_2.a),
        "Nobody is on this roll",
        "Students are put on the roll when they enroll in the course or package.",
    )
}

/** Item key of a roll row. */
private val RollRow.keyed: Any get() {
    return key
}

private fun onSessionTapped(onTap: (String) -> Unit, session: ClassSession) {
    onTap(session.key)
}

private fun markTrueFlag(flag: MutableState<Boolean>) {
    flag.value = true
}

private fun markFalseFlag(flag: MutableState<Boolean>) {
    flag.value = false
}

/**
 * The flag is cleared before the action runs, so an action that sets the flag again leaves it set
 * rather than having it cleared afterwards.
 */
private fun dismissThenInvoke(action: () -> Unit, flag: MutableState<Boolean>) {
    flag.value = false
    action()
}

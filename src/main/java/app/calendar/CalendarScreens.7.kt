package app.calendar

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.selvario.hr.CalConfig
import com.selvario.hr.CalendarController
import com.selvario.hr.CalendarLoadState
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.DateWindow as DateFormatter
import com.selvario.hr.PlanInfo

// This excerpt is part of the calendar screens file. It holds the calendar
// content and screen composables, the small callback helpers they pass down,
// and the state and key factories. Members used here but declared in other
// parts of the file are listed below, one signature to a line.
//
// calendarContent(CalConfig?, CalendarLoadState?, Map<String, PlanInfo>?, Set<String>?, String, DateFormatter?, Boolean, Int, PaddingValues, (String) -> Unit, (Int) -> Unit, (Int) -> Unit, (Boolean) -> Unit, (String) -> Unit)
// resolveConfig(State<CalConfig?>): CalConfig?
// resolveCalendarData(State<CalendarLoadState>): CalendarLoadState
// resolveSavedConfig(State<Map<String, PlanInfo>?>): Map<String, PlanInfo>?
// resolveSettings(State<Set<String>?>): Set<String>?
// setSelection(MutableState<String>, String)
// setBooleanState(MutableState<Boolean>, Boolean)
// isDayVisible(MutableState<Boolean>): Boolean
// updateSelection(MutableState<String>, MutableState<String>, String)
// selectDay(String, String, MutableState<String>, Int)
// refreshCalendar(CalendarController, DateFormatter?, String, MutableState<Boolean>)

@Composable
fun BoxScope.CalendarContent(
    month: String,
    fmt: DateFormatter?,
    is24Hour: Boolean,
    weekStart: Int,
    innerPadding: PaddingValues,
    lastToday: String,
    selectedDay: MutableState<String>,
    todayDate: MutableState<String>,
    configState: State<CalConfig?>,
    dayVisible: MutableState<Boolean>,
    g: ScreenCallbacks,
    calState: State<CalendarLoadState>,
    configuredPlans: State<Map<String, PlanInfo>?>,
    swapData: State<Set<String>?>,
) {
    // Arguments are positional: the five lambdas must stay in the order calendarContent declares
    // its function parameters (selection, day, shift, visibility, plan navigation).
    CalendarContent(
        resolveConfig(configState),
        resolveCalendarData(calState),
        resolveSavedConfig(configuredPlans),
        resolveSettings(swapData),
        lastToday,
        fmt,
        is24Hour,
        weekStart,
        innerPadding,
        { date -> updateSelection(todayDate, selectedDay, date) },
        { day -> selectDay(month, lastToday, todayDate, day) },
        { index ->
            if (fmt != null) {
                // Use the configured month list only when it covers a full year.
                val months = resolveConfig(configState)?.months()?.takeIf { it.size == 12 }
                    ?: DateFormatter.defaultMonths()
                // A null result leaves the selected day unchanged, and with no formatter the shift
                // is ignored entirely.
                val shifted = CalendarFormatter.shift(fmt, index, months)
                if (shifted != null) setSelection(selectedDay, shifted.dateKey())
            }
        },
        { visible -> setBooleanState(dayVisible, visible) },
        { label -> g.go("plan", label) },
    )
}

/**
 * PullToRefreshBox is experimental Material 3 API and needs this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarScreen(
    controller: CalendarController,
    fmt: DateFormatter?,
    month: String,
    refreshRequested: MutableState<Boolean>,
    calState: State<CalendarLoadState>,
    lastToday: String,
    is24Hour: Boolean,
    weekStart: Int,
    todayDate: MutableState<String>,
    selectedDay: MutableState<String>,
    configState: State<CalConfig?>,
    dayVisible: MutableState<Boolean>,
    g: ScreenCallbacks,
    configuredPlans: State<Map<String, PlanInfo>?>,
    swapData: State<Set<String>?>,
    innerPadding: PaddingValues,
) {
    // The indicator starts from the refresh request flag, so a load that no refresh request
    // started never shows the pull-to-refresh spinner.
    var isRefreshing = isDayVisible(refreshRequested)
    // Loading state is read only after a refresh was requested; the spinner stays on until that
    // load finishes.
    if (isRefreshing) isRefreshing = resolveCalendarData(calState).isLoading()

    // The same refreshRequested state that gates the spinner above is handed to refreshCalendar.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = { refreshCalendar(controller, fmt, month, refreshRequested) },
        modifier = Modifier.fillMaxWidth(),
        content = {
            CalendarContent(month, fmt, is24Hour, weekStart, innerPadding, lastToday,
                selectedDay, todayDate, configState, dayVisible, g, calState,
                configuredPlans, swapData)
        }
    )
}

// Initial value for remembered nullable state.
internal fun createEmptyState(): MutableState<String?> = mutableStateOf(null)

// Item key for a changed plan entry.
private fun planChangeKey(info: PlanInfo): Any = "changed-" + info.id()

/**
 * Moves one step earlier, so onStep receives -1.
 */
private fun stepBack(onStep: (Int) -> Unit) = onStep(-1)

/**
 * Moves one step later, so onStep receives 1.
 */
private fun stepForward(onStep: (Int) -> Unit) = onStep(1)

/**
 * Passes the value through unchanged.
 */
private fun forwardValue(onValue: (String) -> Unit, value: String) = onValue(value)

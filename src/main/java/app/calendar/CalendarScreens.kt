package app.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ViewWeek
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.hr.CalConfig
import com.selvario.hr.CalendarController.PlanLoadState
import staff.ui.staffEmpty
import com.selvario.hr.CalendarController
import com.selvario.hr.CalendarLoadState
import com.selvario.hr.DateWindow
import com.selvario.hr.PlanInfo
import com.selvario.hr.addDays
import com.selvario.hr.formatDay
import java.time.LocalDate
import goods.GoodsStore
import org.koin.compose.koinInject
import staff.ui.StaffInk

@Composable
fun kindTint(kind: String): Color {
    // Matching is exact and case-sensitive, so any kind not listed here falls back to the soft
    // color.
    return when (kind) {
        "working_day" -> StaffInk.instance.goodColor()
        "holiday" -> StaffInk.instance.backColor()
        "exam", "test" -> if (StaffInk.instance.isDark()) Color(0xFFC4B5FD) else Color(0xFF6D28D9)
        "event" -> if (StaffInk.instance.isDark()) Color(0xFF7DD3FC) else Color(0xFF0369A1)
        else -> StaffInk.instance.softColor()
    }
}

@Composable
fun CalendarLive(store: CalendarController = koinInject()) {
    val goods: GoodsStore = koinInject()
    // Listens to the goods store for as long as this composable stays in the composition.
    LaunchedEffect(Unit) {
        // Each emission only triggers a refresh; the emitted value itself is ignored.
        goods.updates().collect { store.refresh() }
    }
}

// ---------------------------------------------------------------- plan content

/** A plan, or a notice saying why there is none to show. */
@Composable
internal fun PlanContent(
    config: CalConfig?,
    state: PlanLoadState,
    tz: String = "",
    padding: PaddingValues = PaddingValues(16.dp),
) {
    // With no config yet, nothing is drawn, not even the notice for a disabled calendar.
    if (config == null) {
        Box(Modifier.fillMaxSize())
        return
    }
    val plan = state.load.data
    // Order matters: a disabled calendar outranks a removed plan, which outranks a read failure. A
    // failure only replaces the screen when no plan data is held, so older data stays visible
    // after a failed reload.
    if (!config.enabled || state.removed || (plan == null && state.load.failed)) {
        Box(
            Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            when {
                !config.enabled -> staffEmpty(
                    Icons.Outlined.EventBusy,
                    "No calendar here yet",
                    "Your institute has not switched its calendar on.",
                )
                state.removed -> staffEmpty(
                    Icons.Outlined.EventBusy,
                    "This plan is no longer there",
                    "It was taken back, or it is not for you.",
                )
                else -> staffEmpty(
                    Icons.Outlined.CloudOff,
                    "The plan could not be read",
                    state.load.error ?: "Pull down to try again.",
                )
            }
        }
        return
    }
    // No plan and no failure means the load has not finished, so the space stays blank.
    if (plan == null) { Box(Modifier.fillMaxSize()); return }

    // Holds the chosen id and survives recreation. Null means nothing is chosen. Choosing the same
    // id again clears it (in PlanLazyList).
    val selected = rememberSaveable { mutableStateOf<String?>(null) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        PlanLazyList(state, plan, config, LocalDate.now().toString(), selected, this)
    }
}

// ---------------------------------------------------------------- the calendar page

/**
 * The calendar page as the HR section opens it: the month grid, or the week strip of the chosen day
 * with that day's entries and plan lines. A day given as [focusDay] opens its week.
 */
@Composable
fun CalendarScreen(focusDay: String?, nav: ScreenCallbacks) {
    val controller = koinInject<CalendarController>()
    val configState = controller.config.collectAsStateWithLifecycle()
    val calState = controller.loadState.collectAsStateWithLifecycle()
    val configuredPlans = controller.plans.collectAsStateWithLifecycle()
    val swapData = controller.planChanged.collectAsStateWithLifecycle()
    val today = calState.value.today.ifBlank { LocalDate.now().toString() }
    // The day the month shows, and the day whose week is open (blank: the month grid shows).
    val selectedDay = rememberSaveable { mutableStateOf(focusDay.orEmpty()) }
    val todayDate = rememberSaveable { mutableStateOf(focusDay.orEmpty()) }
    // Whether the month grid counts in Nepali (BS) months.
    val dayVisible = rememberSaveable { mutableStateOf(false) }
    val refreshRequested = remember { mutableStateOf(false) }
    val config = configState.value
    val weekStart = config?.firstWeekday ?: 0
    val lastToday = todayDate.value.ifBlank { today }
    val month = selectedDay.value.ifBlank { today }.take(7)
    val fmt = if (todayDate.value.isNotBlank()) null else DateWindow.of(month, bsMonths(calState.value, month, config))

    LaunchedEffect(Unit) {
        controller.refreshConfig()
        dayVisible.value = controller.config.value?.mode == "bs"
        controller.refreshToday()
    }
    // The month's days, or the open week's, once the calendar is on.
    LaunchedEffect(config?.enabled, fmt?.start, lastToday) {
        if (config?.enabled != true) return@LaunchedEffect
        if (fmt != null) controller.select(fmt.start, fmt.end) else formatDay(lastToday, weekStart).let { controller.select(it, addDays(it, 6)) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Calendar") },
                navigationIcon = { IconButton(onClick = nav.back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                actions = {
                    if (config?.enabled == true) {
                        // Switches between the month grid and the week of the chosen day.
                        IconButton(onClick = { todayDate.value = if (fmt == null) "" else selectedDay.value.ifBlank { today } }) {
                            Icon(
                                if (fmt != null) Icons.Outlined.ViewWeek else Icons.Outlined.CalendarMonth,
                                contentDescription = if (fmt != null) "Week" else "Month",
                            )
                        }
                    }
                },
            )
        },
    ) { padding ->
        CalendarScreen(
            controller, fmt, month, refreshRequested, calState, lastToday, dayVisible.value, weekStart, todayDate,
            selectedDay, configState, dayVisible, nav, configuredPlans, swapData, padding,
        )
    }
}

/** The BS months the month [month] spans ("Mangsir – Poush 2083"), from its days read; blank before. */
private fun bsMonths(state: CalendarLoadState, month: String, config: CalConfig?): String {
    if (config?.showBs != true) return ""
    val names = config.months.takeIf { it.size == 12 } ?: DateWindow.defaultMonths()
    val bs = state.days.values.filter { it.date.startsWith(month) }.sortedBy { it.date }.mapNotNull { it.bsDate?.takeIf { d -> d.month in 1..12 } }
    val first = bs.firstOrNull() ?: return ""
    val last = bs.last()
    return if (first.month == last.month) "${names[first.month - 1]} ${first.year}"
    else "${names[first.month - 1]} \u2013 ${names[last.month - 1]} ${last.year}"
}

fun resolveConfig(state: State<CalConfig?>): CalConfig? = state.value

fun resolveCalendarData(state: State<CalendarLoadState>): CalendarLoadState = state.value

fun resolveSavedConfig(state: State<Map<String, PlanInfo>?>): Map<String, PlanInfo> = state.value.orEmpty()

fun resolveSettings(state: State<Set<String>?>): Set<String> = state.value.orEmpty()

fun <T> setSelection(state: MutableState<T>, value: T) {
    state.value = value
}

fun <T> readSelection(state: MutableState<T>): T = state.value

/** The line over a list read before, when the latest read failed. */
@Composable
fun StaleBanner() = app.attendance.ui.StaleLine()

fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isDayVisible(state: MutableState<Boolean>): Boolean = state.value

/** A picked day opens its week and moves the month to it. */
fun updateSelection(todayDate: MutableState<String>, selectedDay: MutableState<String>, date: String) {
    todayDate.value = date
    selectedDay.value = date
}

/** Steps the open week [step] weeks from [lastToday]. */
fun selectDay(@Suppress("UNUSED_PARAMETER") month: String, lastToday: String, todayDate: MutableState<String>, step: Int) {
    todayDate.value = addDays(lastToday, step * 7)
}

/** A pull: reads the range on screen, the settings and today again. */
fun refreshCalendar(controller: CalendarController, @Suppress("UNUSED_PARAMETER") fmt: DateWindow?, @Suppress("UNUSED_PARAMETER") month: String, refreshRequested: MutableState<Boolean>) {
    refreshRequested.value = true
    controller.refresh()
}

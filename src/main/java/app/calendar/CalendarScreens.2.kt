/*
 * Shows the calendar screen from a loaded config and load state. It draws a blank box while the
 * config is null and an empty-state message when the calendar is switched off; otherwise it draws
 * a lazy column whose items come from calendarContent. The only state kept here is the saveable
 * entry selection. The chosen day, week offset, month and expanded flag all come in as parameters,
 * and changes go back out through the callbacks, so the caller owns them.
 */
package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import staff.ui.staffEmpty
import com.selvario.hr.CalConfig
import com.selvario.hr.CalendarLoadState
import com.selvario.hr.PlanInfo
import com.selvario.hr.DateWindow as DateFormatter

/**
 * Several names change on the way to calendarContent: changed becomes enabled, startsOn becomes
 * weekOffset, and inBs with onBs becomes expanded with onExpandedChange.
 */
@Composable
fun CalendarContent(
    config: CalConfig?,
    state: CalendarLoadState,
    plans: Map<String, PlanInfo> = emptyMap(),
    changed: Set<String> = emptySet(),
    day: String?,
    month: DateFormatter? = null,
    inBs: Boolean = false,
    startsOn: Int = 0,
    padding: PaddingValues = PaddingValues(16.dp),
    onPick: (String) -> Unit = {},
    onWeek: (Int) -> Unit = {},
    onMonth: (Int) -> Unit = {},
    onBs: (Boolean) -> Unit = {},
    onPlan: (String) -> Unit = {},
) {
    // No configuration loaded yet: an empty full-size placeholder
    if (config == null) {
        Box(Modifier.fillMaxSize())
        return
    }

    // Returning here skips the list entirely, and the message is centred in a padded full-size
    // box.
    if (!config.enabled) {
        Box(
            Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center
        ) {
            staffEmpty(
                icon = Icons.Outlined.EventBusy,
                title = "No calendar here yet",
                body = "Your institute has not switched its calendar on."
            )
        }
        return
    }

    val hasSomething = config.hasSomething
    // rememberSaveable keeps the chosen entry or line across configuration changes and saved-state
    // restore; it starts with none.
    val entrySelection = rememberSaveable { mutableStateOf<String?>(null) }
    // A key missing from state.days gives null, the same as no pick. For example, day "x" absent
    // from the map passes focusedDay null while selectedDay still gets "x".
    val selectedDay = if (day != null) state.days[day] else null

    // Here padding becomes contentPadding, so it insets the scrolled items, whereas the disabled
    // branch pads the Box itself.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Named, since calendarContent's parameters stand in another order and onWeek and onMonth
        // share the type (Int) -> Unit.
        calendarContent(
            state = state,
            planInfos = plans,
            enabled = changed,
            month = month,
            selectedDay = day,
            focusedDay = selectedDay,
            today = state.today,
            weekOffset = startsOn,
            onWeekOffset = onWeek,
            onLine = onPlan,
            onPickDay = onPick,
            onMonthChange = onMonth,
            showLabels = hasSomething,
            expanded = inBs,
            onExpandedChange = onBs,
            selected = entrySelection,
            scope = this,
        )
    }
}

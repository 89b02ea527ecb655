/*
 * Builds a Compose calendar screen whose top bar toggles between a month and a chosen week.
 * CalendarScreen collects config and calendar state from CalendarViewModel and keeps the selected
 * day, the opened week and a refresh flag as local state. It passes these to CalendarContent along
 * with callbacks that update that state or ask the view model to load a date span. A
 * LaunchedEffect clears the refresh flag once loading ends. PlanSurface and PlanHeader show a
 * PlanView in a top-aligned column.
 */
package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import P.I_2
import P.Y
import P.bZ
import P.v_2
import com.selvario.hr.CalConfig
import com.selvario.hr.CalendarViewModel
import com.selvario.hr.CalendarViewModel.CalendarLoadState
import com.selvario.hr.CalendarViewModel.PlanLoadState
import com.selvario.hr.DateFormatter
import com.selvario.hr.PlanView
import staff.ui.sectionHeader

@Composable
private fun PlanSurface(
    view: PlanView,
    selected: String?,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top) {
        // Passes all three arguments straight through, so the surface shows only what PlanHeader
        // draws.
        PlanHeader(view = view, selected = selected, onSelect = onSelect)
    }
}

@Composable
private fun PlanHeader(
    view: PlanView,
    selected: String?,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top) {
        // Renders the view through its toString form.
        Text(text = view.toString())
    }
}

// ----------------------------------------------------- the calendar screen

/** The calendar screen: a top bar button that opens or closes the chosen week, and the calendar beneath it. */
@Composable
fun CalendarScreen(viewModel: CalendarViewModel = viewModel()) {
    val config by viewModel.config.collectAsState()
    val calendar by viewModel.calendar.collectAsState()
    // Saved across configuration changes and starts at the calendar's today value, so a restored
    // screen keeps the user's pick.
    var selectedDay by rememberSaveable { mutableStateOf<String?>(calendar.today) }
    // Null means the month is shown; a non-null value is the day whose week is open.
    var openedWeek by rememberSaveable { mutableStateOf<String?>(null) }
    // Plain remember, not saveable, so a spinner in progress is dropped when the state is
    // recreated.
    var refreshing by remember { mutableStateOf(false) }
    // Snapshots taken for this composition, which the callbacks below capture.
    val day = selectedDay
    val week = openedWeek
    val range = calendar.range
    // A pull's spinner ends once the calendar has finished loading.
    LaunchedEffect(calendar.loading) { if (!calendar.loading) refreshing = false }
    // The toggle button appears only when config is loaded and enabled; a null config hides it.
    Scaffold(
        topBar = {
            if (config?.enabled == true) {
                // Opens the week of the chosen day, or goes back to the month.
                IconButton(onClick = {
                    openedWeek = if (openedWeek == null) {
                        (day ?: calendar.today).takeIf { it.isNotBlank() }
                    } else {
                        // A blank day leaves openedWeek null, so the button does nothing until a
                        // non-blank day exists.
                        null
                    }
                }) {
                    Icon(
                        if (openedWeek == null) v_2.a(K.a.d_2.a) else bZ.a(K.a.d_2.a),
                        contentDescription = if (openedWeek == null) "Month" else "Week",
                        tint = MaterialTheme.colorScheme.q(),
                    )
                }
            }
        },
    ) { padding ->
        CalendarContent(
            config = config,
            state = calendar,
            padding = padding,
            selectedDay = day,
            openedWeek = week,
            refreshing = refreshing,
            onRefresh = {
                refreshing = true
                viewModel.setRefreshing(true)
                if (range != null) {
                    // A known range is reloaded as a whole; otherwise the selected day is used,
                    // and with neither the view model's default load runs.
                    viewModel.load(range.start, range.end)
                } else if (day != null) {
                    // The end is formatDate(day, 6), the same helper onShiftWeek calls with a
                    // multiple of 7 as its second argument.
                    viewModel.load(day, DateFormatter.formatDate(day, 6))
                } else {
                    viewModel.load()
                }
            },
            onSelectDay = { picked ->
                selectedDay = picked
                if (openedWeek != null) {
                    // Picking any day closes an open week and returns to the month.
                    openedWeek = null
                }
            },
            onShiftWeek = { weeks ->
                day?.let { base ->
                    val shifted = DateFormatter.formatDate(openedWeek ?: base, weeks * 7)
                    // The shift is counted from the open week if there is one, otherwise from the
                    // captured day. For example, weeks = -1 passes -7, and nothing happens when no
                    // day is selected.
                    selectedDay = shifted
                    // Only an already open week follows the shift, so the month view stays the
                    // month.
                    if (openedWeek != null) openedWeek = shifted
                }
            },
        )
    }
}

/** The calendar body under the top bar. */
@Composable
private fun CalendarContent(
    config: CalConfig?,
    state: CalendarLoadState,
    padding: PaddingValues,
    selectedDay: String?,
    openedWeek: String?,
    refreshing: Boolean,
    onRefresh: () -> Unit,
    onSelectDay: (String) -> Unit,
    onShiftWeek: (Int) -> Unit,
) {
    // Applies the Scaffold's inner padding so the body sits below the top bar.
    Box(Modifier.fillMaxSize().padding(padding))
}

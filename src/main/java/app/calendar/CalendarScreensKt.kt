/*
 * Renders the calendar screen from state flows on an injected CalendarController and feeds local
 * selection state back into it. The chosen day, month title and mode override survive recreation,
 * and with the configuration they yield an anchor label and an optional month range. A keyed
 * effect turns these into a controller.select call. The body then shows errors and at most one
 * state view.
 */
package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.hr.CalendarController
import com.selvario.hr.CalendarFormatter
import org.koin.compose.koinInject
import staff.ui.staffPage

@Composable fun CalendarScreen(focusDay: String?, nav: ScreenCallbacks) {
    val controller = koinInject<CalendarController>()
    val config by controller.config.collectAsStateWithLifecycle()
    val loadState by controller.loadState.collectAsStateWithLifecycle()
    val plan by controller.plan.collectAsStateWithLifecycle()
    val planLoad by controller.planLoad.collectAsStateWithLifecycle()

    var selected by rememberSaveable { mutableStateOf(focusDay) }
    var monthTitle by rememberSaveable { mutableStateOf<String?>(null) }
    var bsOverride by rememberSaveable { mutableStateOf<Boolean?>(null) }
    var idle by remember { mutableStateOf(false) }

    val days = CalendarFormatter.count(config?.days ?: emptyList())
    // A user choice overrides the configured calendar mode.
    val bs = config?.open == true && (bsOverride ?: (config?.mode == "bs"))
    // In BS mode the title is formatted with config months only when there are exactly 12, else
    // with default months; a null result, or the other mode, falls back to parsing the title text.
    val monthInfo = monthTitle?.let { month ->
        (if (bs) config?.months?.takeIf { it.size == 12 } ?: CalendarFormatter.defaultMonths() else null)
            ?.let { CalendarFormatter.formatWith(month, it) }
            ?: CalendarFormatter.fromText(month)
    }
    // A saved selection wins; otherwise the controller's current key is used, and a blank key
    // counts as none.
    val activeKey = selected ?: loadState.currentKey.takeIf { it.isNotBlank() }
    val anchor = activeKey?.let { CalendarFormatter.shortLabel(it, days) }

    // Keyed on Unit, so it runs on first composition only, not on recomposition.
    LaunchedEffect(Unit) { controller.setLoading(true) }
    calendarLive(controller)
    // Re-runs when visibility, anchor or month label change. A month range beats the anchor, which
    // is paired with labelFor(anchor, 6); with neither, select has no arguments.
    LaunchedEffect(config?.visible, anchor, monthInfo?.label) {
        if (config?.visible != true) return@LaunchedEffect
        when {
            monthInfo != null -> controller.select(monthInfo.start, monthInfo.end)
            anchor != null -> controller.select(anchor, CalendarFormatter.labelFor(anchor, 6))
            else -> controller.select()
        }
    }
    // Resets idle each time loading restarts.
    LaunchedEffect(loadState.loaded) { if (!loadState.loaded) idle = false }

    staffPage(
        "Calendar",
        nav.onBack,
        body = {
            val subtitle = monthTitle ?: activeKey
            if (config != null && loadState.loaded && subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxWidth().padding(padding),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Plan and load errors are shown independently, so both can appear at once.
            planLoad.error?.let { error ->
                Text(
                    error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            loadState.error?.let { error ->
                Text(
                    error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            when {
                // Branch order matters: nothing shows until loaded, and with no plan and no
                // loading nothing shows either.
                !loadState.loaded -> Unit
                config?.days?.isEmpty() == true -> staffEmpty("No calendar days", "Calendar week pattern is not configured.")
                anchor == null -> staffEmpty("No calendar selected", "Pick a month or series to load.")
                planLoad.loading && plan == null -> staffLoading("Loading calendar", "Fetching ${anchor} from Sheets.")
                // Tapping the selected key again clears it, so activeKey falls back to the current
                // key.
                plan != null -> SeriesPlan(plan.orEmpty(), anchor, { idle = true }) { selected = if (selected == it) null else it }
            }
        }
    }
}

/*
 * Renders the legend under the calendar and the screen for one plan. PlanScreen gets a
 * CalendarController from Koin and collects its config and plan flows with lifecycle awareness. It
 * asks for a config refresh once, then requests the plan for id once config is enabled. The
 * collected state, plus locally remembered flags, is handed to staffPage and planScreenBody.
 */
package app.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.derivedStateOf
import com.selvario.hr.CalConfig
import com.selvario.hr.CalendarSession
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.hr.CalendarController
import com.selvario.hr.CalendarController.PlanLoadState
import org.koin.compose.koinInject
import staff.ui.StaffInk

@Composable
internal fun CalendarFooter() {
    Row(
        Modifier.fillMaxWidth().padding(top = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each entry draws a small coloured dot, its label, then a wider gap before the next
        // entry; the closing grey-number note has no dot.
        listOf(
            StaffInk.holidayColor() to "Holiday",
            MaterialTheme.colorScheme.primary to "Something on",
        ).forEach { (color, label) ->
            Box(Modifier.size(6.dp).clip(CircleShape).background(color))
            Spacer(Modifier.width(4.dp))
            Text(label, color = StaffInk.softColor(), fontSize = 11.sp)
            Spacer(Modifier.width(12.dp))
        }
        Text("Grey number: day off", color = StaffInk.faintColor(), fontSize = 11.sp)
    }
}

@Composable
fun PlanScreen(id: String, nav: ScreenCallbacks) {
    val controller: CalendarController = koinInject()
    val configState by controller.config.collectAsStateWithLifecycle()
    val plan by controller.plan.collectAsStateWithLifecycle()
    // Starts false and is handed to planScreenBody; the effect below resets it to false each time
    // loading ends.
    val biometricOnLaunch = remember { mutableStateOf(false) }
    // While the config flow still holds null, a default CalConfig() is used, so the body never
    // receives a null config.
    val config = remember { derivedStateOf { configState ?: CalConfig() } }
    val session = remember { mutableStateOf(CalendarSession()) }

    LaunchedEffect(Unit) { controller.refreshConfig() }
    // Keyed on enabled and id, so a new id or config turning enabled triggers load again; null or
    // false enabled skips loading.
    LaunchedEffect(configState?.enabled, id) { if (configState?.enabled == true) controller.load(id) }
    LaunchedEffect(plan.state.loading) { if (!plan.state.loading) biometricOnLaunch.value = false }

    // Fall back to an empty state while the loaded plan belongs to another id.
    val shown = plan.takeIf { it.id == id } ?: PlanLoadState(id)
    val view = shown.state.data
    // A missing or blank name falls back to the title "Plan".
    val name = view?.name?.ifBlank { null } ?: "Plan"
    staff.ui.staffPage(name, nav.back) { pad ->
        Column(Modifier.padding(pad)) {
            // The zone notice shows only when timezone is exactly true; a null view hides it.
            if (view?.timezone == true) {
                Text("Dates follow ${view.zone ?: "the office time"} - you are ${view.viewerZone ?: "somewhere else"}")
            }
            planScreenBody(shown, controller, id, biometricOnLaunch, config, session, PaddingValues(16.dp))
        }
    }
}

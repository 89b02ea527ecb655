package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Work
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.hr.CalText
import com.selvario.hr.CalToday
import com.selvario.hr.CalendarController
import com.selvario.hr.HrStaff
import com.selvario.hr.HrStatus
import org.koin.compose.koinInject
import staff.ui.StaffDesign
import staff.ui.StaffInk
import staff.ui.staffCard as ClickCard
import staff.ui.iconPatch as IconTile
import staff.ui.staffPill as Pill

/** True when the school's calendar module is on; false while the config is unknown. */
@Composable
private fun rememberCalendarOn(controller: CalendarController): Boolean {
    val config by controller.config.collectAsStateWithLifecycle()
    // Refresh the school config once on entry.
    LaunchedEffect(Unit) { controller.refreshConfig() }
    // A null config counts as off.
    val on = config?.enabled == true
    // Refresh today's summary once the module is on.
    LaunchedEffect(on) { if (on) controller.refreshToday() }
    // Composed only while on; when on turns false this effect leaves composition and its work is
    // disposed.
    if (on) DailyAlertEffect(controller)
    return on
}

// ---- "My HR" Dashboard ---------------------------

/** The staff status when it is both enabled and active, else null. */
@Composable
private fun rememberStaff(staff: HrStaff): HrStatus? {
    val status by staff.status.collectAsStateWithLifecycle()
    // Runs on every entry into composition; hrProfileRows and HrStaffCards each trigger a refresh.
    LaunchedEffect(Unit) { staff.refresh() }
    val active = status?.takeIf { it.enabled && it.staffActive }
    // Load the rooms once an active staff status is known.
    LaunchedEffect(active != null) { if (active != null) staff.ensureRooms() }
    return active
}

/** True when the calendar module is on, the config flag is not off (or the
 *  config is not read yet) and today's summary is loaded. */
@Composable
fun calendarHomeCard(): Boolean {
    val controller = koinInject<CalendarController>()
    val on = rememberCalendarOn(controller)
    val config by controller.config.collectAsStateWithLifecycle()
    val today by controller.today.collectAsStateWithLifecycle()
    // A config not read yet counts as not off; only an explicit false hides the card.
    return on &&
            config?.bareBikramForced != false &&
            today.data != null
}

/** True when the calendar module is on and today's summary is loaded. */
@Composable
fun calendarSectionReady(): Boolean {
    val controller = koinInject<CalendarController>()
    val on = rememberCalendarOn(controller)
    val today by controller.today.collectAsStateWithLifecycle()
    return on && today.data != null
}

// ---- Home entry ---------------------------------

/** The home dashboard's Today card; emits nothing until today's summary is loaded. */
@Composable
fun CalendarHomeEntry(onOpen: () -> Unit, modifier: Modifier = Modifier) {
    val controller = koinInject<CalendarController>()
    val config by controller.config.collectAsStateWithLifecycle()
    val today by controller.today.collectAsStateWithLifecycle()
    val planChanged by controller.planChanged.collectAsStateWithLifecycle()
    // Nothing here starts a config or today refresh, so the card appears only after another
    // composable has loaded today's summary.
    val current = today.data ?: return
    CalendarTodayCard(
        t = current,
        showBs = config?.showBs == true,
        planChanged = planChanged.isNotEmpty(),
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 6.dp),
        onOpen = onOpen,
    )
}

/** Today's calendar card: the date line (with the BS date when asked), the day
 *  summary, a holiday tint and a "Plan changed" pill. */
@Composable
fun CalendarTodayCard(
    t: CalToday,
    showBs: Boolean,
    planChanged: Boolean = false,
    modifier: Modifier = Modifier,
    onOpen: () -> Unit = {},
) {
    // Only a day of kind "holiday" gets the highlight tint; a null day uses the primary colour.
    val holiday = t.day?.kind == "holiday"
    ClickCard(modifier, onOpen, padding = 12.dp) {
        // Blank parts are dropped before joining, so a blank date gives just the BS date, and both
        // blank give "Calendar".
        val title = listOfNotNull(
            CalText.formatDate(t.date).takeIf { it.isNotBlank() },
            t.bsDate.takeIf { showBs && it.isNotBlank() },
        ).joinToString(" \u00b7 ").ifBlank { "Calendar" }
        StaffDesign.TitleRow(
            text = title,
            badgeText = CalText.summaryParts(t).joinToString(" \u00b7 "),
            icon = {
                IconTile(
                    Icons.Outlined.CalendarMonth,
                    if (holiday) StaffInk.late else MaterialTheme.colorScheme.primary,
                    38.dp,
                )
            },
            trailing = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (planChanged) {
                        Pill("Plan changed", MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(6.dp))
                    }
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        tint = StaffInk.faint,
                    )
                }
            },
        )
    }
}

// ---- Home Dashboard ------------------------------

/** The home dashboard's HR cards: today's calendar card (when the calendar
 *  module is on) and the staff card (when the staff status is active). */
@Composable
fun HrStaffCards(modifier: Modifier = Modifier, go: (String) -> Unit) {
    val controller = koinInject<CalendarController>()
    val staff = koinInject<HrStaff>()
    val on = rememberCalendarOn(controller)
    val active = rememberStaff(staff)
    val config by controller.config.collectAsStateWithLifecycle()
    val today by controller.today.collectAsStateWithLifecycle()
    val planChanged by controller.planChanged.collectAsStateWithLifecycle()
    val requests by staff.requests.collectAsStateWithLifecycle()
    HrStaffCardsContent(
        today = today.data.takeIf { on },
        showBs = config?.showBs == true,
        planChanged = planChanged.isNotEmpty(),
        staff = active != null,
        waiting = requests.data?.size ?: 0,
        modifier = modifier,
        go = go,
    )
}

/** Renders the HR cards from plain values; emits nothing when there is neither
 *  a calendar day nor a staff card to show. */
@Composable
fun HrStaffCardsContent(
    today: CalToday?,
    showBs: Boolean,
    planChanged: Boolean = false,
    staff: Boolean = false,
    waiting: Int = 0,
    modifier: Modifier = Modifier,
    go: (String) -> Unit = {},
) {
    // With no calendar day and no staff card, not even the empty column is emitted.
    if (today == null && !staff) return
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (today != null) {
            CalendarTodayCard(
                today,
                showBs,
                planChanged,
                Modifier.fillMaxWidth(),
                onOpen = { go("calendar") },
            )
        }
        if (staff) {
            ClickCard(
                Modifier.fillMaxWidth(),
                { go(if (waiting > 0) "approvals" else "profile") },
            ) {
                StaffDesign.TitleRow(
                    text = "My work",
                    badgeText = if (waiting > 0) "Requests wait for your answer" else "My profile, documents, requests and team",
                    icon = {
                        IconTile(Icons.Outlined.Work, MaterialTheme.colorScheme.primary, 38.dp)
                    },
                    trailing = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (waiting > 0) {
                                Pill("$waiting waiting", StaffInk.late, true)
                                Spacer(Modifier.width(6.dp))
                            }
                            Icon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                                tint = StaffInk.faint,
                            )
                        }
                    },
                )
            }
        }
    }
}

/** The "My HR" board rows, read from the calendar and staff state. */
@Composable
fun hrProfileRows(): List<Pair<String, String>> {
    val calendarOn = rememberCalendarOn(koinInject<CalendarController>())
    val staff = koinInject<HrStaff>()
    val active = rememberStaff(staff)
    val requests by staff.requests.collectAsStateWithLifecycle()
    return buildProfileRows(
        calendarOn = calendarOn,
        staffExists = active != null,
        waitingCount = requests.data?.size ?: 0,
    )
}

/** The "My HR" board rows as (label, route) pairs in render order. The staff rows
 *  need an active staff status; the waiting row also needs a positive count. */
fun buildProfileRows(
    calendarOn: Boolean,
    staffExists: Boolean,
    waitingCount: Int,
): List<Pair<String, String>> = buildList {
    if (calendarOn) add("Calendar" to "calendar")
    // waitingCount is ignored unless the staff status is active.
    if (staffExists) {
        add("My work profile" to "profile")
        add("My documents" to "documents")
        add("My requests" to "requests")
        add("My team" to "team")
        // Zero or a negative count adds no row. Example: (true, true, 3) gives six rows, the last
        // "Waiting for me (3)"; (false, false, 3) gives an empty list.
        if (waitingCount > 0) {
            add("Waiting for me ($waitingCount)" to "approvals")
        }
    }
}

/*
 * Composables that place attendance entry points on the home screen, the staff cards and the
 * profile list. Each wrapper gets the AttendanceViewModel from Koin, collects its state flows and
 * passes plain values to a Content or Of function, which can also be called directly. Three of the
 * wrappers go through rememberAttCan and emit nothing, or an empty list, until permissions are
 * known and attendance is on.
 */
package app.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Pin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.attendance.AttCan
import com.selvario.attendance.AttMe
import com.selvario.attendance.AttendanceFormats
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.ClassTally
import org.koin.compose.koinInject
import staff.ui.StaffInk
import staff.ui.staffButton
import staff.ui.staffCard
import staff.ui.staffPill

/** Permissions of the current user, or null while unknown or when attendance is off. */
@Composable private fun rememberAttCan(store: AttendanceViewModel): AttCan? {
    val status by store.status.collectAsStateWithLifecycle()
    // Keyed on Unit, so status is refreshed once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { store.refresh() }
    // A status that is present but has isOn false gives null, the same as no status yet.
    val can = status?.takeIf { it.isOn }?.can()
    // Keyed on the permissions value, so reload runs when it turns from null to non-null and again
    // whenever it changes. It never runs while attendance is off.
    LaunchedEffect(can) { if (can != null) store.reload() }
    return can
}

/** True when the home screen should show the class attendance card. */
@Composable fun attendanceHomeCard(): Boolean {
    val model = koinInject<AttendanceViewModel>()
    val can = rememberAttCan(model)
    val info by model.info.collectAsStateWithLifecycle()
    // While classes data is still null, `null == false` is false, so the card stays hidden until
    // data has loaded and shows the class as not open.
    return can?.isMine == true && info.other == null && info.classes.data?.isOpen == false
}

@Composable fun AttendanceHomeEntry(onOpen: () -> Unit, onCode: () -> Unit, modifier: Modifier = Modifier) {
    val model = koinInject<AttendanceViewModel>()
    val info by model.info.collectAsStateWithLifecycle()
    // Emits nothing until classes data exists, because there is no tally to show before then.
    val tally = info.classes.data?.tally() ?: return
    AttendanceHomeEntryContent(tally, model.canEnterCode(), onOpen, onCode, modifier)
}

@Composable fun AttendanceHomeEntryContent(
    total: ClassTally,
    codeWanted: Boolean,
    onOpen: () -> Unit = {},
    onCode: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    staffCard(
        modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
        onOpen,
        12.dp,
    ) {
        Column {
            // Zero counts are dropped by listOfNotNull. For example, total 20, absent 2 and late 0
            // joins to the rate text plus "2 absent". With total 0 the first piece is the
            // placeholder, but nonzero absent or late counts are still added.
            val pieces = listOfNotNull(if (total.total > 0) "${AttendanceFormats.rate(total.rate)} in the last 30 days" else "No class has counted yet", if (total.absent > 0) "${total.absent} absent" else null, if (total.late > 0) "${total.late} late" else null)
            sectionHeader(
                "Class attendance",
                pieces.joinToString(" · "),
                leading = { Icon(Icons.Outlined.Groups, null) },
                trailing = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = StaffInk.muted) },
            )
            // The spacer is inside the condition, so no gap is left when the code button is
            // hidden.
            if (codeWanted) {
                Spacer(Modifier.height(10.dp))
                staffButton("Enter class code", onCode, Modifier.fillMaxWidth(), Icons.Outlined.Pin)
            }
        }
    }
}

@Composable fun AttendanceStaffCards(modifier: Modifier = Modifier, go: (String) -> Unit) {
    val model = koinInject<AttendanceViewModel>()
    // Returns before collecting me or requests, so those flows are not read for users whose
    // permissions are unknown.
    val can = rememberAttCan(model) ?: return
    val me by model.me.collectAsStateWithLifecycle()
    val requests by model.requests.collectAsStateWithLifecycle()
    AttendanceStaffCardsContent(can, me.data, requests.waiting, modifier, go)
}

@Composable fun AttendanceStaffCardsContent(
    can: AttCan,
    me: AttMe?,
    waiting: Int = 0,
    modifier: Modifier = Modifier,
    go: (String) -> Unit = {},
) {
    // Skips the Column entirely when no card would be drawn, so no empty spaced layout is left
    // behind.
    if (!can.isMarking && !can.isOther) return
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (can.isMarking) staffCard(Modifier.fillMaxWidth(), { go("classes") }) { Text("Classes") }
        if (can.isOther) staffCard(Modifier.fillMaxWidth(), { go("my") }) {
            val today = me?.day
            // The day's own value wins over the profile's when it is set.
            val name = today?.name?.takeIf { !it.isBlank() } ?: me?.name
            // Each time is formatted with the resolved name, and a blank result drops that piece.
            // If only check-in formats to text, the detail is "In" plus that text alone. If both
            // are blank, the fallback label is used.
            val detail = listOfNotNull(
                AttendanceFormats.format(today?.checkIn, name)
                    .takeIf { str -> !str.isBlank() }
                    ?.let { b -> "In $b" },
                AttendanceFormats.format(today?.checkOut, name)
                    .takeIf { str -> !str.isBlank() }
                    ?.let { b -> "Out $b" },
            )
                .joinToString(" · ")
                .ifBlank { "Today, this month, leave" }
            sectionHeader(
                "My attendance",
                detail,
                leading = { Icon(Icons.Outlined.Badge, null) },
                trailing = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A pending-request pill takes precedence over the day's status chip. Team
                        // members with zero waiting fall through to the chip.
                        if (can.isTeam && waiting > 0) {
                            staffPill("$waiting waiting", StaffInk.accent, true)
                            Spacer(Modifier.width(6.dp))
                        } else if (today?.status != null) {
                            attendanceStatusChip(today.status)
                            Spacer(Modifier.width(6.dp))
                        }
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = StaffInk.muted)
                    }
                },
            )
        }
    }
}

@Composable fun attendanceProfileRows(): List<Pair<String, String>> {
    val model = koinInject<AttendanceViewModel>()
    // An empty list hides every attendance row while permissions are unknown or attendance is off.
    val can = rememberAttCan(model) ?: return emptyList()
    return attendanceProfileRowsOf(can)
}

/** Profile shortcuts as (section title, destination) pairs for the given permissions. */
fun attendanceProfileRowsOf(can: AttCan): List<Pair<String, String>> {
    // Rows follow the order of the checks below. A user with both isMine and isMarking gets two
    // "Class attendance" rows with different destinations.
    return buildList {
        if (can.isMine) add("Class attendance" to "mine")
        if (can.isMarking || can.isCounted) add("Class attendance" to "classes")
        // Having isOther adds two rows, attendance and leave.
        if (can.isOther) {add("My attendance" to "my"); add("Leave" to "leave")}
        if (can.isTeam) add("My team's requests" to "team")
    }
}

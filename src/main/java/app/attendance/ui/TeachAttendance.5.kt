package app.attendance.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.selvario.attendance.AttendanceViewModel
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import staff.ui.staffPage

// ----- the two sessions (read-only list) -----

@Composable
fun TeachDetailScreen(
    slot: Int,
    className: String,
    initialTab: Int,
    initialStudentId: String?,
    nav: NavCallbacks,
) {
    // Keyed on slot, so a different session resets the tab to initialTab, while the scan tab
    // chosen below survives recomposition.
    var tab by remember(slot) { mutableIntStateOf(initialTab) }
    // A slot outside 0..1 shows "Session" in the title.
    val sessions = remember { listOf("Morning", "Evening") }
    staffPage(
        title = "${className.ifBlank { "Class" }} · ${sessions.getOrElse(slot) { "Session" }}",
        onBack = nav.onBack,
    ) { _ ->
        when (tab) {
            0 -> SessionSheetScreen(slot, className, nav.onBack, onScanQr = { tab = 1 }, onOpenTeacher = nav.onTeacher)
            1 -> ScanScreen(slot, className, nav.onBack, onOpenTeacher = nav.onTeacher)
            2 -> DoorCodeScreen(className, nav)
            else -> ProfileScreen(
                studentId = initialStudentId ?: fakeStudents[0].id,
                fixedClassName = className,
                onBack = { tab = 0 },
                onStudent = { nav.onStudent(it, className, 0) },
                onOpenTeacher = nav.onTeacher,
            )
        }
    }
}

// ----- the teacher-door code: the teacher shows this to the door QR scanner -----

@Composable
fun DoorCodeScreen(className: String, nav: NavCallbacks) {
    val vm = koinInject<AttendanceViewModel>()
    val st by vm.status.collectAsState()
    val door by vm.doorInfo.collectAsState()
    val me = st
    // countdown that ticks every second, landing on "expired" at 0 — then waits for a fresh code.
    var secs by remember { mutableIntStateOf(-1) }
    // refresh the status once on entry
    LaunchedEffect(Unit) { vm.refresh() }
    // when class / status change, (re)fetch this class's door code
    LaunchedEffect(className, me?.isPresent, me?.can?.canMark()) { vm.selectClass(className) }
    // read the per-class door state directly; only use it if it belongs to `className`
    val info = door
    // Door state still held from another class gives null here, which hides the countdown until
    // this class's code arrives.
    val code = if (info.className == className) info.session?.doorCode else null
    val coolUntil = info.cooldownUntil
    // whenever a fresh code lands, reset the countdown to this code's own ttl, then tick to 0.
    LaunchedEffect(coolUntil, code?.code) {
        val s = code
        val ttl = s?.countdown
        if (s != null && ttl != null) {
            secs = ttl
            // A ttl of 30 reaches 0 after about 30 one-second steps; a ttl of 0 or less goes
            // straight to re-checking.
            while (secs > 0) { delay(1000); secs -= 1 }
            // expired — now hold steady, re-checking every few seconds until a fresh code arrives
            while (true) { vm.refreshDoorCountdown(); delay(4000) }
        } else secs = -1   // nothing valid → hide countdown
    }
    staffPage(title = "Door code", onBack = nav.onBack) { pad -> doorCodeScreen(door, className, secs, pad) }
}

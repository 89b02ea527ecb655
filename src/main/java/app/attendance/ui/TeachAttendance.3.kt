package app.attendance.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.attendance.AttendanceViewModel
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import staff.ui.staffPage

// Teach-class screen: loads the attendance and door state, starts the effects that
// refresh and poll the session, and hands the content to the staff page.
@Composable
fun TeachClassScreen(sessionId: String, nav: NavCallbacks) {
    val vm: AttendanceViewModel = koinInject()
    val attState by vm.attState().collectAsStateWithLifecycle()
    val door     by vm.doorInfo().collectAsStateWithLifecycle()
    val scope    = rememberCoroutineScope()
    // Message shown to the teacher.
    val msg = remember { mutableStateOf<String?>(null) }
    // Per-session latch, reset to false whenever the session closes.
    val seenThisSession = remember { mutableStateOf(false) }

    // Initial refresh, then reload the session whenever its status changes.
    LaunchedEffect(Unit) { vm.refresh() }
    // These keys are null until attState first emits, so that first value triggers another load.
    LaunchedEffect(sessionId, attState?.active, attState?.can?.isEnabled) {
        vm.loadSession(sessionId)
    }
    // Reset the latch once the session closes.
    LaunchedEffect(door.isOpen) {
        // This also runs on first composition, so a screen opened with the door closed starts with
        // the latch cleared.
        if (!door.isOpen) seenThisSession.value = false
    }
    // Reload the session every 15s while an active session other than a roll is open.
    val attending = door.session?.isActive == true && door.session?.type != "roll"
    LaunchedEffect(sessionId, attending) {
        // attending is a captured value, so this loop never ends by itself; changing it cancels
        // and restarts the effect. The delay comes first because the keyed effect above already
        // loads on entry.
        while (attending) { delay(15_000); vm.loadSession(sessionId) }
    }

    val (classTitle, classSubtitle) = attendanceNotice(attState?.active, attState?.can)

    staffPage(title = "Class", onBack = nav.onBack) { padding ->
        renderTeachClassScreen(classTitle to classSubtitle, vm, sessionId, seenThisSession, door, scope, nav, msg, padding)
    }
}

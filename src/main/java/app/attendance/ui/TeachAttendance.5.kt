/*
 * Shows one class session inside a staff page, switching among a session sheet, a scanner, a door
 * code view and a student profile by a remembered tab index. Only the scan and profile-back
 * callbacks change that index; other actions go out through nav.
 */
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

@Composable
fun TeachDetailScreen(
    slot: Int,
    className: String,
    initialTab: Int,
    initialStudentId: String?,
    nav: NavCallbacks,
) {
    // Keyed on slot, so a new slot resets the tab to initialTab, while recompositions with the
    // same slot keep the current tab.
    var tab by remember(slot) { mutableIntStateOf(initialTab) }
    val sessions = remember { listOf("Morning", "Evening") }
    // Each title part falls back separately: slot 1 with "7B" gives "7B · Evening", a blank name
    // gives "Class", and a slot outside 0..1 gives "Session".
    staffPage(
        title = "${className.ifBlank { "Class" }} · ${sessions.getOrElse(slot) { "Session" }}",
        onBack = nav.onBack,
    ) { _ ->
        when (tab) {
            // Scanning swaps to tab 1 in place rather than navigating; any tab above 2 shows the
            // profile, whose back returns here to tab 0.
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

package app.attendance.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Shows the attendance screen named by [page]; [id] is the page's optional
 * argument. "class" and "door" without an id fall back to the class list, and
 * any other unknown page opens the class attendance screen.
 */
@Composable
fun AttendanceRouteScreen(page: String, id: String?, nav: NavCallbacks) {
    // Page names match exactly; an unmatched name reaches the else branch with id passed through
    // unchanged.
    when (page) {
        "team" -> teamScreen(nav)
        "requests" -> requestsScreen(nav)
        "leave" -> leaveScreen(nav)
        "apply" -> applyLeaveScreen(nav)
        "classes" -> teachClassesScreen(nav)
        "class" -> if (id != null) TeachClassScreen(id, nav) else teachClassesScreen(nav)
        "new-class" -> newClassScreen(id, nav)
        "code" -> classCodeScreen(nav.back)
        "door" -> if (id != null) DoorCodeScreen(id, nav) else teachClassesScreen(nav)
        "my" -> MyAttendanceScreen(nav)
        "correct" -> correctScreen(id, nav)
        // The "code" action is remembered per nav so it keeps its identity across recompositions.
        else -> {
            // Keyed on nav: NavCallbacks has no equals override, so any new instance, even with
            // the same actions, builds a fresh lambda.
            val openCode = remember(nav) { { nav.go("code", null) } }
            classAttendanceScreen(id, nav.back, openCode)
        }
    }
}

package attendance

import androidx.compose.runtime.Composable
import app.attendance.ui.AttendanceRouteScreen
import app.attendance.ui.NavCallbacks

/** The attendance section as the home graph opens it. */
@Composable
fun attendanceRouteScreen(page: String, id: String?, nav: NavCallbacks) = AttendanceRouteScreen(page, id, nav)

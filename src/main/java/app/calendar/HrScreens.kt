/*
 * Picks the composable screen for a page key and optional id, handing every screen the same
 * callbacks.
 */
package app.calendar

import androidx.compose.runtime.Composable

@Composable
fun HrRouteScreen(page: String, id: String?, nav: ScreenCallbacks) {
    // Unknown keys show CalendarScreen with the id. Without an id, "plan" falls back to
    // CalendarScreen(null) and "request" to the requests list. "approvals" differs from "requests"
    // only by waitingForMe = true.
    when (page) {
        "team" -> MyTeamScreen(nav)
                "profile" -> MyProfileScreen(nav)
        "plan" -> if (id != null) PlanScreen(id, nav) else CalendarScreen(null, nav)
        "requests" -> RequestsScreen(waitingForMe = false, nav = nav)
        "approvals" -> RequestsScreen(waitingForMe = true, nav = nav)
        "request" -> if (id != null) RequestScreen(id, nav) else RequestsScreen(waitingForMe = false, nav = nav)
        "documents" -> showMyDocumentsScreen(id, nav)
        "edit" -> EditProfileScreen(nav)
        else ->CalendarScreen(id, nav)
    }
}

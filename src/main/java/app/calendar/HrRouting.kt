package app.calendar

import androidx.compose.runtime.Composable

/**
 * The HR section as the home graph opens it. HrRouteScreen (HrScreens.kt) picks among all the HR
 * pages; until its edit page is in the build, this opens the pages that are: the profile,
 * documents, requests, a request, the team and the plan, else the calendar.
 */
object HrScreens {
    @Composable
    fun HrRouteScreen(page: String, id: String?, nav: ScreenCallbacks) {
        when (page) {
            "profile" -> MyProfileScreen(nav)
            "team" -> MyTeamScreen(nav)
            "documents" -> showMyDocumentsScreen(id, nav)
            "requests" -> RequestsScreen(waitingForMe = false, nav = nav)
            "approvals" -> RequestsScreen(waitingForMe = true, nav = nav)
            "request" -> if (id != null) RequestScreen(id, nav) else RequestsScreen(waitingForMe = false, nav = nav)
            "plan" -> if (id != null) PlanScreen(id, nav) else CalendarScreen(null, nav)
            else -> CalendarScreen(id, nav)
        }
    }
}

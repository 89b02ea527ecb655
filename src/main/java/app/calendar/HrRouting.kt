package app.calendar

import androidx.compose.runtime.Composable

/**
 * The HR section as the home graph opens it. HrRouteScreen (HrScreens.kt) picks among all the HR
 * pages; until its staff pages (profile, documents, requests, team) are in the build, this opens the
 * pages that are: the plan for "plan", else the calendar.
 */
object HrScreens {
    @Composable
    fun HrRouteScreen(page: String, id: String?, nav: ScreenCallbacks) {
        when (page) {
            "plan" -> if (id != null) PlanScreen(id, nav) else CalendarScreen(null, nav)
            else -> CalendarScreen(id, nav)
        }
    }
}

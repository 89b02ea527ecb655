package app.calendar

import androidx.compose.runtime.Composable

/** The HR section as the home graph opens it: HrRouteScreen (HrScreens.kt) picks the page. */
object HrScreens {
    @Composable
    fun HrRouteScreen(page: String, id: String?, nav: ScreenCallbacks) = app.calendar.HrRouteScreen(page, id, nav)
}

package app.home.graph

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.toRoute
import androidx.compose.runtime.Composable
import app.navigation.NavRouter
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.StaffRoute
import staff.ui.StaffActions
import staff.ui.staffRouteScreen

@Composable
private fun StaffDestination(navController: NavController, backStackEntry: NavBackStackEntry) {
    // The cast assumes this entry belongs to a StaffRoute destination; an entry for any other
    // route type throws ClassCastException here.
    val route = backStackEntry.toRoute<StaffRoute>()
    // Destructuring follows the route's property order, not the names. staffType and source are
    // both String?, so reordering StaffRoute's properties would swap them without a compile error.
    val (staffId, staffType, source) = route
    staffRouteScreen(
        staffId = staffId,
        staffType = staffType,
        source = source,
        actions = StaffActions(
            onBack = { onStaffBack(navController) },
            onStaffClick = { id, type, src -> navigateToStaff(navController, id, type, src) },
            onCourseClick = { courseId, isPackage -> navigateToCourseDetail(navController, courseId, isPackage) },
            onPhotoClick = { url -> navigateToFullPhoto(navController, url) },
        ),
    )
}

private fun onStaffBack(navController: NavController) {
    popIfCompleted(navController)
}

private fun navigateToStaff(
    navController: NavController,
    staffId: String,
    staffType: String?,
    source: String?,
) {
    NavRouter.navigate(
        navController,
        StaffRoute(
            staffId = staffId,
            staffType = staffType,
            source = source,
        ),
    )
}

private fun navigateToCourseDetail(
    navController: NavController,
    courseId: String,
    isPackage: Boolean,
) {
    // isPackage becomes the second CourseDetail argument as a literal: true sends "PACKAGE" and
    // false sends "COURSE".
    NavRouter.navigate(
        navController,
        CourseDetail(
            courseId,
            if (isPackage) "PACKAGE" else "COURSE",
        ),
    )
}

private fun navigateToFullPhoto(
    navController: NavController,
    url: String,
) {
    NavRouter.navigate(navController, FullPhoto(url))
}

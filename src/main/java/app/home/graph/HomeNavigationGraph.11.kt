package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.home.navigation.CourseDetail
import app.navigation.NavRouter
import pelledor.ui.PelleDorScreen

private fun openCourseDetail2(navController: NavController, scheduleId: String, courseType: String?) {
    // A null type falls back to "COURSE" and any other value is upper-cased, so "video" becomes
    // "VIDEO". Kotlin's uppercase() ignores the device locale, so the result is the same on every
    // device.
    val normalizedType = courseType?.uppercase() ?: "COURSE"
    NavRouter.navigate(navController, CourseDetail(scheduleId, normalizedType))
}

private fun collapseCard(navController: NavController) {
    popIfCompleted(navController)
}

@Composable
private fun PelleDorDestination(
    navController: NavController,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // courseType may be null here. Normalisation happens inside openCourseDetail2, not in the
    // screen.
    val onCourseClick = remember(navController) {
        { scheduleId: String, courseType: String? -> openCourseDetail2(navController, scheduleId, courseType) }
    }
    val onCollapse = remember(navController) {
        { collapseCard(navController) }
    }
    PelleDorScreen(
        onCourseClick = onCourseClick,
        onCollapse = onCollapse,
    )
}

private fun openCourseDetailWithType(navController: NavController, batchScheduleId: String, subjectType: String?) {
    // This must normalise the same way as openCourseDetail2, so that both entry points build an
    // identical CourseDetail for the same schedule and type.
    val normalizedType = subjectType?.uppercase() ?: "COURSE"
    NavRouter.navigate(navController, CourseDetail(batchScheduleId, normalizedType))
}

private fun refreshHome(navController: NavController) {
    popIfCompleted(navController)
}

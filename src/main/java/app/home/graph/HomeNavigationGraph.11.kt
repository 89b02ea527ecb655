package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.home.navigation.CourseDetail
import app.navigation.NavRouter

private fun openCourseDetailWithType(navController: NavController, batchScheduleId: String, subjectType: String?) {
    // This must normalise the same way as openCourseDetail2, so that both entry points build an
    // identical CourseDetail for the same schedule and type.
    val normalizedType = subjectType?.uppercase() ?: "COURSE"
    NavRouter.navigate(navController, CourseDetail(batchScheduleId, normalizedType))
}

private fun refreshHome(navController: NavController) {
    popIfCompleted(navController)
}

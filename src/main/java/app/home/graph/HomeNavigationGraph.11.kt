package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.home.navigation.CourseDetail
import app.navigation.NavRouter
import pelledor.ui.PelleDorScreen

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

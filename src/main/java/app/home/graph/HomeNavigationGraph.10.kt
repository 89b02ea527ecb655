package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.elberel.ElbeRelScreen

@Composable
private fun homeCourseButtons(
    navController: NavController,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Callbacks are remembered with navController as the key. They keep one identity across
    // recompositions and are rebuilt only when the controller changes.
    ElbeRelScreen(
        onCourseClick = remember(navController) {
            { categoryId: String, screenType: String? ->
                val sub = screenType?.uppercase() ?: "COURSE"
                // A null screenType falls back to "COURSE"; any other value is uppercased, so
                // "video" reaches CourseDetail as "VIDEO".
                navController.navigate(com.selvario.home.navigation.CourseDetail(categoryId, sub))
            }
        },
        onBackClick = remember(navController) { { popIfCompleted(navController) } }
    )
}

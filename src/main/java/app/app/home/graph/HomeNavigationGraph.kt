/*
 * Registers six home destinations on a navigation graph builder, each keyed by a HomeSubRoutes
 * route and rendering a screen that receives the shared NavController. The explore screen turns
 * its search and refresh callbacks into calls on that controller.
 */
package app.home.graph

import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.selvario.home.navigation.CourseDetail

fun NavGraphBuilder.homeGraph(
    navController: NavController,
) {
    composable(HomeSubRoutes.EXPLORE) {
        ExploreScreen(navController)
    }

    composable(HomeSubRoutes.COURSE_LIST) {
        CourseListScreen(navController)
    }

    composable(HomeSubRoutes.NOTICE) {
        NoticeScreen(navController)
    }

    composable(HomeSubRoutes.COURSE) {
        CourseScreen(navController)
    }

    composable(HomeSubRoutes.PROFILE) {
        ProfileScreen(navController)
    }

    composable(HomeSubRoutes.PHOTO_GALLERY) {
        PhotoGalleryScreen(navController)
    }
}

// ---------- Explore Screen ----------
@Composable
private fun ExploreScreen(navController: NavController) {
    // Keying remember on navController keeps the same lambda across recompositions and builds a
    // new one only when the controller changes.
    val openCourseDetail = remember(navController) {
        { courseId: String, courseType: String -> navController.openCourseDetailWithType(courseId, courseType) }
    }
    val refresh = remember(navController) { { navController.refreshHome() } }
    explore.ExploreScreen(
        onCourseSearch = openCourseDetail,
        onRefresh = refresh
    )
}

/**
 * Navigates to a typed CourseDetail destination that carries both the id and the type in one
 * object.
 */
private fun NavController.openCourseDetailWithType(courseId: String, courseType: String) {
    val type = courseType
    navigate(CourseDetail(courseId, type))
}

// The course list, course and profile contents stand in object HomeNavigationGraph.

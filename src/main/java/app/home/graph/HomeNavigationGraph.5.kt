package app.home.graph

import androidx.navigation.NavController
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import app.navigation.NavigationCallbacks
import app.navigation.openAppLink
import app.reels.ui.ReelsScreen
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.ReelsRoute

@Composable
private fun AnimatedContentScope.reelsDestination(
    navController: NavController,
    entry: NavBackStackEntry
) {
    // The decoded route is kept whole so that opening another reels feed copies it, replacing only
    // contentFeed and carrying myActivityFeed over.
    val route: ReelsRoute = entry.toRoute()
    // Read during composition because the callback lambdas run outside it and cannot read a
    // CompositionLocal; a failure from openUri is swallowed by runCatching.
    val uriHandler = LocalUriHandler.current
    // Targets used when a tapped app link is resolved inside the reels screen.
    val callbacks = NavigationCallbacks(
        onSearchQuery = { query -> navController.submitSearchQuery(query) },
        onOpenSearch = { navController.navigate(Search) },
        onOpenDestinationE = { navController.navigate(DestinationE) },
        onOpenDestinationH = { navController.navigate(DestinationH) },
        onOpenDestinationW = { navController.navigate(DestinationW) },
        onOpenLearnProgress = { navController.navigate(LearnProgress) },
        onOpenDestinationO = { navController.navigate(DestinationO) },
        onOpenDestinationM = { navController.navigate(DestinationM) },
        onOpenDestinationI = { navController.navigate(DestinationI) },
        onOpenCourseDetail = { id, isPackage ->
            navController.navigate(CourseDetail(courseId = id, courseType = if (isPackage) "PACKAGE" else "COURSE"))
        },
        onOpenCategoryCourse = { id, title -> navController.navigate(CategoryCourse(id, title)) },
        onOpenReelsFeed = { id -> navController.navigate(route.copy(contentFeed = id)) },
        onOpenExternal = { url -> runCatching { uriHandler.openUri(url) } }
    )
    // Course details are opened with courseType "PACKAGE" when isPackage is true, otherwise
    // "COURSE", the same as the app-link path.
    ReelsScreen(
        contentFeed = route.contentFeed,
        myActivityFeed = route.myActivityFeed,
        interactiveEnabled = true,
        onBack = { navController.navigateBackFromCourse() }, onOpenDestinationV = { navController.navigate(DestinationV) },
        onOpenAppLink = { it.openAppLink(callbacks) },
        onOpenCourseDetail = { courseId, isPackage ->
            navController.navigate(
                CourseDetail(
                    courseId = courseId,
                    courseType = if (isPackage) "PACKAGE" else "COURSE"
                )
            )
        }
    )
}

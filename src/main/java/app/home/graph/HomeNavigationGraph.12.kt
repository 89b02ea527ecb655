package app.home.graph

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import com.selvario.home.navigation.StaffRoute

// Registers the app's destination routes on the navigation graph: each registration carries its
// screen content, argument map, deep links and optional transitions.
object HomeNavigationGraph {
    /**
     * Every destination receives the same navController passed in here, so any screen can navigate
     * to any other registered route. Each content lambda forwards navController, its
     * AnimatedContentScope and the entry, in that order. Only CourseDetail and ReelsRoute carry
     * deep links.
     *
     * These registrations wait for their screens; each moves into
     * HomeNavigationGraph.homeDestinations (HomeNavigationGraph.kt) once its screen is in the build.
     */
    private fun register(navController: NavController, navGraph: NavGraphBuilder) {
        navGraph.composable<StaffRoute> { entry ->
            composeStaffRoute(navController, this, entry)
        }
    }
}

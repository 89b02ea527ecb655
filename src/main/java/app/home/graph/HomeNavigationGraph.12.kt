package app.home.graph

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.navigation
import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.HrRoute
import com.selvario.home.navigation.HtmlViewer
import com.selvario.home.navigation.Instructor
import com.selvario.home.navigation.Payment
import com.selvario.home.navigation.PdfAnnotation
import com.selvario.home.navigation.SectionCategory
import com.selvario.home.navigation.PelleDor
import com.selvario.home.navigation.StaffRoute
import com.selvario.home.navigation.SubjectiveTestTaking
import com.selvario.home.navigation.NowPlayingRoute
import features.featureGraph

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

        navGraph.composable<HrRoute> { entry ->
            hrDestination(navController, this, entry)
        }

        navGraph.composable<HtmlViewer> { entry ->
            composeReturnRoute(navController, this, entry)
        }

        // PaymentRoute and Payment are distinct routes with separate content functions. Navigating
        // to one never shows the other's content.
        navGraph.composable<Payment> { entry ->
            composePaymentResultRoute(navController, this, entry)
        }

        navGraph.composable<PelleDor> { entry ->
            pelleDorContent(navController, this, entry)
        }

        navGraph.composable<Instructor> { entry ->
            ExploreScreen(navController, this, entry)
        }

        navGraph.composable<SectionCategory> { entry ->
            CourseListScreen(navController, this, entry)
        }

        navGraph.composable<SubjectiveTestTaking> { entry ->
            CourseScreen(navController, this, entry)
        }

        navGraph.composable<PdfAnnotation> { entry ->
            ProfileScreen(navController, this, entry)
        }
    }
}

// Moved here from HomeNavigationGraph.kt: it waits for features.featureGraph. homeDestinations is
// HomeNavigationGraph.homeDestinations.
fun NavGraphBuilder.setupHomeGraph(navController: NavController) {
    // The nested graph's route is NowPlayingRoute, and navigateToAuth pops up to that same route,
    // so both places must change together. HomeRoute is the first screen shown when this graph is
    // entered.
    navigation<NowPlayingRoute>(startDestination = HomeRoute) {
        HomeNavigationGraph.homeDestinations(navController, this)
    }
    // The feature destinations are added next to the nested graph, not inside it, so they sit
    // outside the home graph's scope.
    featureGraph(navController)
}

package navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import app.home.graph.HomeNavigationGraph
import app.home.graph.popIfCompleted

/**
 * The home graph's destinations, registered next to the auth graph in App's NavHost; its start,
 * HomeRoute, is one of them.
 */
fun NavGraphBuilder.homeGraph(navController: NavController) {
    HomeNavigationGraph.homeDestinations(navController, this)
}

/** Back from an offline screen: pops only while the current entry is resumed, so a double tap pops once. */
fun NavController.popBackSafely() {
    popIfCompleted(this)
}

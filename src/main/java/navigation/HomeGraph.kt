package navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import app.home.graph.popIfCompleted
import app.home.graph.setupHomeGraph

/**
 * The home graph, registered next to the auth graph in App's NavHost: the nested graph
 * NowPlayingRoute, whose start is HomeRoute, and the feature destinations beside it.
 */
fun NavGraphBuilder.homeGraph(navController: NavController) {
    setupHomeGraph(navController)
}

/** Back from an offline screen: pops only while the current entry is resumed, so a double tap pops once. */
fun NavController.popBackSafely() {
    popIfCompleted(this)
}

package features

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder

/**
 * The feature destinations, registered beside the nested home graph (setupHomeGraph) rather than
 * inside it. None of their screens is in this build yet; App's CallRoute and AudioPlayerRoute are
 * the routes that wait for one.
 */
fun NavGraphBuilder.featureGraph(navController: NavController) {
}

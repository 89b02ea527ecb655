package app.home.graph

import androidx.navigation.NavController
import com.selvario.home.navigation.DeliveryRoute
import com.selvario.home.navigation.Search
import app.navigation.NavRouter

/**
 * Each helper wraps one NavRouter call with its route object, so the screen callbacks never build
 * routes themselves.
 */
object HomeNavigationGraph {

    /**
     * Every delivery route opened from here carries the fixed product "one"; only the delivery id
     * varies.
     */
    private fun openDeliveryRoute(navController: NavController, deliveryId: String) {
        NavRouter.navigate(navController, DeliveryRoute(screen = "one", argument = deliveryId))
    }

    /**
     * The search type is passed through unchanged, with no default or uppercasing.
     */
    private fun openSearch(navController: NavController, query: String, type: String) {
        NavRouter.navigate(navController, Search(query = query, type = type))
    }

    private fun navigateUp(navController: NavController) {
        popIfCompleted(navController)
    }

}

package app.navigation

import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The one place screens' callbacks navigate through: each call pushes the given type-safe route
 * (an @Serializable route object) on the controller's back stack.
 */
object NavRouter {
    fun <T : Any> navigate(navController: NavController, route: T) {
        navController.navigate(route)
    }

    /**
     * Navigates on the next turn of the UI thread instead of at once, so the callback that asks
     * for it (a screen still composing its result) finishes first.
     */
    fun <T : Any> navigateDelayed(navController: NavController, route: T) {
        CoroutineScope(Dispatchers.Main).launch {
            navController.navigate(route)
        }
    }
}

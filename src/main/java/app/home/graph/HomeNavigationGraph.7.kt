package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.toRoute
import androidx.compose.runtime.Composable
import com.selvario.home.navigation.HrRoute
import app.calendar.HrScreens
import app.calendar.ScreenCallbacks
import app.navigation.NavRouter

/**
 * Each section decodes its own typed route from the entry and passes the screen key, the argument
 * and a back/navigate callback pair to that section's screen.
 */
object HomeNavigationGraph {
	private fun goBackFromHr(navController: NavController) {
		popIfCompleted(navController)
	}

	private fun navigateToHr(navController: NavController, screen: String, argument: String?) {
		NavRouter.navigate(navController, HrRoute(screen, argument))
	}

	@Composable
	private fun hrDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
		val route = entry.toRoute<HrRoute>()
		val screen = route.screen
		val argument = route.argument
		// All five sections go back through popIfCompleted, so changing that helper changes back
		// handling everywhere.
		val onBack = { goBackFromHr(navController) }
		// Each navigation pushes a fresh HrRoute, so screens opened from HR stay within the HR
		// destination. The target becomes the new route's screen key and the value its argument,
		// which may be null.
		val onNavigate = { target: String, value: String? -> navigateToHr(navController, target, value) }
		HrScreens.HrRouteScreen(screen, argument, ScreenCallbacks(onBack, onNavigate))
	}

}

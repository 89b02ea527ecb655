package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.toRoute
import app.accounts.ui.AccScreens
import app.accounts.ui.CallbackPair
import androidx.compose.runtime.Composable
import app.attendance.ui.NavCallbacks
import attendance.attendanceRouteScreen
import com.selvario.home.navigation.AccountsRoute
import com.selvario.home.navigation.AttendanceRoute
import com.selvario.home.navigation.DeliveryRoute
import com.selvario.home.navigation.HrRoute
import com.selvario.home.navigation.PayrollRoute
import delivery.DeliveryAddressScreen
import delivery.DeliveryScreen
import delivery.myDeliveriesScreen
import app.calendar.HrScreens
import app.calendar.ScreenCallbacks
import app.payroll.ui.NavigationHandlers
import app.payroll.ui.PayScreens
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

	private fun goBackFromPayroll(navController: NavController) {
		popIfCompleted(navController)
	}

	private fun navigateToPayroll(navController: NavController, screen: String, argument: String?) {
		NavRouter.navigate(navController, PayrollRoute(screen, argument))
	}

	@Composable
	private fun payrollDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
		val route = entry.toRoute<PayrollRoute>()
		val screen = route.screen
		val argument = route.argument
		val onBack = { goBackFromPayroll(navController) }
		val onNavigate = { target: String, value: String? -> navigateToPayroll(navController, target, value) }
		PayScreens.payrollRouteScreen(screen, argument, NavigationHandlers(onBack, onNavigate))
	}

	private fun goBackFromAccounts(navController: NavController) {
		popIfCompleted(navController)
	}

	private fun navigateToAccounts(navController: NavController, screen: String, argument: String?) {
		NavRouter.navigate(navController, AccountsRoute(screen, argument))
	}

	@Composable
	private fun accountsDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
		val route = entry.toRoute<AccountsRoute>()
		val screen = route.screen
		val argument = route.argument
		val onBack = { goBackFromAccounts(navController) }
		val onNavigate = { target: String, value: String? -> navigateToAccounts(navController, target, value) }
		AccScreens.AccountsRouteScreen(screen, argument, CallbackPair(onBack, onNavigate))
	}

	private fun goBackFromAttendance(navController: NavController) {
		popIfCompleted(navController)
	}

	private fun navigateToAttendance(navController: NavController, screen: String, argument: String?) {
		NavRouter.navigate(navController, AttendanceRoute(screen, argument))
	}

	@Composable
	private fun attendanceDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
		val route = entry.toRoute<AttendanceRoute>()
		val screen = route.screen
		val argument = route.argument
		val onBack = { goBackFromAttendance(navController) }
		val onNavigate = { target: String, value: String? -> navigateToAttendance(navController, target, value) }
		attendanceRouteScreen(screen, argument, NavCallbacks(onBack, onNavigate))
	}

	/**
	 * Unlike the other sections, the argument here is non-null, so every delivery route pushed
	 * from this graph carries a value. The list branch therefore shows only for a route whose key
	 * is neither "address" nor "one", or whose argument is null.
	 */
	private fun navigateToDelivery(navController: NavController, screen: String, argument: String) {
		NavRouter.navigate(navController, DeliveryRoute(screen, argument))
	}

	private fun goBackFromDeliveryAddress(navController: NavController) {
		popIfCompleted(navController)
	}

	private fun goBackFromDeliveryOne(navController: NavController) {
		popIfCompleted(navController)
	}

	private fun sendAddress(navigate: (String, String) -> Unit, value: String) {
		navigate("address", value)
	}

	private fun goBackFromDelivery(navController: NavController) {
		popIfCompleted(navController)
	}

	/**
	 * "one" must stay identical to the key deliveryDestination tests. Otherwise this callback
	 * would land back on the list instead of the single delivery view.
	 */
	private fun sendFirstValue(navigate: (String, String) -> Unit, value: String) {
		navigate("one", value)
	}

	/**
	 * Uses the same "address" key as sendAddress, so the address view opens the same way from the
	 * list and from a single delivery.
	 */
	private fun sendAddressValue(navigate: (String, String) -> Unit, value: String) {
		navigate("address", value)
	}

	@Composable
	private fun deliveryDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
		// Shared by the single-delivery and list branches, so both push DeliveryRoute entries on
		// the same controller.
		val onNavigate = { target: String, value: String -> navigateToDelivery(navController, target, value) }
		val route = entry.toRoute<DeliveryRoute>()
		val screen = route.screen
		val argument = route.argument
		// The route's screen key picks the delivery view; without a matching key and value the list is shown
		if (screen == "address" && argument != null) {
			val address: String = argument
			val onBack = { goBackFromDeliveryAddress(navController) }
			DeliveryAddressScreen(address, onBack)
		} else if (screen == "one" && argument != null) {
			val value: String = argument
			val onBack = { goBackFromDeliveryOne(navController) }
			val onAddress = { text: String -> sendAddress(onNavigate, text) }
			DeliveryScreen(value, onBack, onAddress)
		} else {
			val onBack = { goBackFromDelivery(navController) }
			val onOpenOne = { text: String -> sendFirstValue(onNavigate, text) }
			val onOpenAddress = { text: String -> sendAddressValue(onNavigate, text) }
			myDeliveriesScreen(onBack, onOpenOne, onOpenAddress)
		}
	}

	private fun goBackFromDeliveryAll(navController: NavController) {
		popIfCompleted(navController)
	}

}

package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import app.navigation.NavRouter
import testreturn.TestReturnScreen

// Route content of the home navigation graph and the navigation callbacks it hands to each screen.
object HomeNavigationGraph {
    /**
     * openHomeScreen and goBackHome (both now in HomeNavigationGraph.kt), returnToHome and exitToHome all delegate to popIfCompleted. Each
     * screen callback has its own function, so changing one affects only that screen.
     */
    private fun returnToHome(navController: NavController) {
        popIfCompleted(navController)
    }

    private fun closePaymentResult(navController: NavController) {
        popIfCompleted(navController)
    }
    @Composable
    private fun composeReturnRoute(
        navController: NavController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        TestReturnScreen(
            onSubmitSuccess = {
                returnToHome(navController)
            }
        )
    }

}

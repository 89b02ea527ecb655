/*
 * Provides one shared composable destination body that always draws the notifications screen.
 */
package app.home.graph

import androidx.compose.runtime.Composable
import app.home.notifications.NotificationsScreen
import androidx.navigation.NavBackStackEntry
import androidx.compose.animation.AnimatedContentScope

object HomeScreenSingletons {

    /**
     * Scope and back-stack entry go unused, so output never depends on navigation arguments.
     */
    val homeScreenLambda: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
        { scope, provider ->
            NotificationsScreen()
        }
}

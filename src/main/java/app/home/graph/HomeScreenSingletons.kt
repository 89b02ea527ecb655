package app.home.graph

import androidx.compose.runtime.Composable
import app.home.notifications.NotificationsScreen
import bw.ChatStoreProvider
import d.AnimatedScope

object HomeScreenSingletons {

    /**
     * Ignores both the scope and the provider, and always shows NotificationsScreen with no
     * arguments.
     */
    val homeScreenLambda: @Composable (AnimatedScope, ChatStoreProvider) -> Unit =
        { scope, provider ->
            NotificationsScreen()
        }
}

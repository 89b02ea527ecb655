package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.navigation.toRoute
import com.selvario.home.navigation.ChatVideo
import app.chat.ui.ChatVideoScreen

// Destinations and navigation callbacks of the home graph for the results, learn,
// chat video, search, test, leaderboard and subjective test screens.
// popIfCompleted and goBackFromDeliveryAll are declared in the other parts of this object.
object HomeNavigationGraph {

    private fun popBackFromChatVideo(navController: NavController) { popIfCompleted(navController) }

    @Composable
    private fun ChatVideoDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Only videoId is read from the ChatVideo arguments of this entry.
        val videoId = backStackEntry.toRoute<ChatVideo>().videoId
        ChatVideoScreen(
            videoId = videoId,
            onBack = { popBackFromChatVideo(navController) },
        )
    }
}

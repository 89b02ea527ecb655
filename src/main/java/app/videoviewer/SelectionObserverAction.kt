/*
 * Attaches a state listener to the player view model held in the Compose state, if one is present
 * when the action runs.
 */
package app.videoviewer

import androidx.compose.runtime.State
import app.player.PlayerViewModel
import app.player.SelectionEvent
import kotlinx.coroutines.CoroutineScope

internal class SelectionObserverAction(private val playerState: State<PlayerViewModel?>) {

    suspend fun runSuspend(scope: CoroutineScope) {
        // The state is read once, so a player set later gets no listener, and a null value skips
        // registration.
        playerState.value?.setStateListener { event ->
            handleSelectionEvent(event)
        }
    }

    private fun handleSelectionEvent(event: SelectionEvent) {
        if (event is SelectionEvent.Changed) {
        }
    }
}

/*
 * Reads the player view model from the optional state through restoreFromState and, only if one
 * comes back, registers a state listener that tests each event for SelectionEvent.Selected.
 */
package app.videoviewer

private class ObserveDialogLambda(
    private val playerState: androidx.compose.runtime.State<app.player.PlayerViewModel>?
) {
    suspend fun launchDialogObserver(scope: kotlinx.coroutines.CoroutineScope) {
        restoreFromState(playerState)?.setStateListener { event ->
            if (event is app.player.SelectionEvent.Selected) {}
        }
    }
}

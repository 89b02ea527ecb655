/*
 * While the player is playing, pauses it if the controls are hidden and otherwise calls play.
 */
package app.playback

import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController
import playerevent.PlayerState

class PauseCheckTask(
    private val controller: PlayerController,
    private val viewModel: PlayerViewModel,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // Any other player state leaves the player untouched.
        if (controller.state is PlayerState.Playing) {
            if (viewModel.isControlsHidden) {
                controller.pause()
            } else {
                controller.play()
            }
        }
    }
}

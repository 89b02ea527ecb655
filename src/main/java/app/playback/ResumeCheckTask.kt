/*
 * While the player is playing, stops it if the view model reports muted and otherwise completes
 * it; other states are left alone.
 */
package app.playback

import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController
import playerevent.PlayerState

class ResumeCheckTask(
    private val controller: PlayerController,
    private val viewModel: PlayerViewModel,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        if (controller.state is PlayerState.Playing) {
            if (viewModel.isMuted) controller.stop() else controller.complete()
        }
    }
}

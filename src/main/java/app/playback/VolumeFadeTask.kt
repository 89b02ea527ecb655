/*
 * Applies the configured volume to the player, but only while it is playing; in any other state
 * the call is skipped.
 */
package app.playback

import app.platform.PlayerConfig
import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController
import playerevent.PlayerState

class VolumeFadeTask(
    private val controller: PlayerController,
    private val config: PlayerConfig,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        if (controller.state is PlayerState.Playing) {
            controller.setVolume(config.volume)
        }
    }
}

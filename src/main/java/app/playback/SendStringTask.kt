/*
 * Loads the video identified by the stored string into the player when run.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController

class SendStringTask(
    private val controller: PlayerController,
    private val value: String,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        controller.loadVideo(value)
    }
}

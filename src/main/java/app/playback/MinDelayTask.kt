/*
 * Seeks the player to its current progress or to buffered progress plus the configured offset,
 * whichever is smaller.
 */
package app.playback

import app.platform.PlayerConfig
import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class MinDelayTask(
    private val controller: PlayerController,
    private val viewModel: PlayerViewModel,
    private val config: PlayerConfig,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // Example: progress 40, buffered 30 and offset 5 give min(40, 35), so the seek goes to 35
        // seconds.
        controller.seekTo(
            minOf(viewModel.progress, viewModel.bufferedProgress + config.seekOffset).toDouble()
                .toDuration(DurationUnit.SECONDS),
        )
    }
}

/*
 * Seeks the player to the buffered progress minus the configured offset, given as a Duration in
 * seconds.
 */
package app.playback

import app.platform.PlayerConfig
import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ClampedDelayTask(
    private val controller: PlayerController,
    private val viewModel: PlayerViewModel,
    private val config: PlayerConfig,
) {
    /**
     * Example: buffered progress 3 and offset 5 give -2, which is clamped to 0, so the seek goes
     * to 0 seconds; 12 and 5 give 7 seconds.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        // Seek back by the offset, never before the start.
        controller.seekTo(
            (viewModel.bufferedProgress - config.seekOffset).coerceAtLeast(0f).toDouble()
                .toDuration(DurationUnit.SECONDS),
        )
    }
}

/*
 * Seeks the player to a fixed position in seconds, widened to Double so any fractional part is
 * kept.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class FixedDelayTask(
    private val controller: PlayerController,
    private val seconds: Float,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        controller.seekTo(seconds.toDouble().toDuration(DurationUnit.SECONDS))
    }
}

/*
 * Seeks to a whole number of seconds, then clears the view model's aspect ratio.
 */
package app.playback

import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TimedCallbackTask(
    private val controller: PlayerController,
    private val seconds: Float,
    private val viewModel: PlayerViewModel,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // toInt truncates toward zero, so 12.9 seeks to 12 seconds.
        controller.seekTo(seconds.toInt().toDuration(DurationUnit.SECONDS))
        viewModel.setAspectRatio(null)
    }
}

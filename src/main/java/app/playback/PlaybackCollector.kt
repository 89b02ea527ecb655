/*
 * Collects Dispatcher values and, for each one, dispatches a playback block built from the
 * buffering flag, scope, segment and sheet, unless the config is disabled or playback is already
 * running.
 */
package app.playback

import androidx.compose.runtime.MutableState
import app.dispatch.Dispatcher
import app.dispatch.DispatcherCollector
import app.player.BottomSheet
import app.player.model.PlayerConfig
import kotlinx.coroutines.CoroutineScope
import player.state.MediaSegment

private class PlaybackCollector(
    private val config: PlayerConfig,
    private val playing: MutableState<Boolean>,
    private val buffering: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val segment: MediaSegment,
    private val sheet: BottomSheet,
) : DispatcherCollector {
    override suspend fun emit(value: Dispatcher) {
        // Both checks run on each emission, so a dispatcher that arrives while playing is dropped,
        // not queued.
        if (!config.isEnabled || playing.value) return
        value.dispatch(
            app.playback.playbackBlock(
                buffering,
                scope,
                segment,
                sheet,
            ),
        )
    }
}

/*
 * Overrides a from C. It returns at once when config.isEnabled is false or the sheet is visible.
 * Otherwise it calls a on the given value with an empty lambda inside a while(true) loop that has
 * no exit.
 */
package app.playback

import aM.C
import aM.I
import androidx.compose.runtime.MutableState
import app.platform.PlayerConfig
import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController

internal class PlaybackStateCollector(
    private val config: PlayerConfig,
    private val sheetVisible: MutableState<Boolean>,
    private val playbackStarted: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val playerController: PlayerController,
    private val viewModel: PlayerViewModel,
) : C {
    override suspend fun a(value: I) {
        if (!config.isEnabled) return
        if (sheetVisible.value) return
        while (true) {
            value.a { }
        }
    }
}

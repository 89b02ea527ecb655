package app.videoplayer.ui

import aM.D
import aM.J_2
import aM.q_2
import androidx.compose.runtime.MutableState
import app.player.model.PlayerConfig

// Pointer handler: while controls are enabled it keeps waiting for pointer events and,
// for every event of the watched type, shows the controls and bumps the interaction counter.
internal class PlaybackWatcher(
    private val playerConfig: PlayerConfig,
    private val controlsVisible: MutableState<Boolean>,
    private val lastTapMark: MutableState<Int>
) : D {

    override suspend fun a(scope: J_2) {
        // Checked once on entry; if controls are disabled here, the handler returns at once and
        // never watches events.
        if (playerConfig.areControlsEnabled()) {
            // Never breaks on its own; the loop ends only when the surrounding coroutine is
            // cancelled.
            while (true) {
                scope.a {
                    val state = a()
                    if (state.e() == q_2.a.d()) {
                        controlsVisible.value = true
                        val lastMark = lastTapMark.value
                        lastTapMark.value = lastMark + 1
                    }
                }
            }
        }
    }
}

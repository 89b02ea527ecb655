package app.videoplayer.ui

import androidx.compose.runtime.MutableState
import app.player.model.PlayerConfig
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

// Press handler: while controls are enabled it flips their visibility and bumps the interaction counter.
internal class PlaybackTickHandler(
    private val playerConfig: PlayerConfig,
    private val controlsVisible: MutableState<Boolean>,
    private val lastTapMark: MutableState<Int>
) {
    suspend fun invokeWithTick(scope: PressGestureScope, position: Offset) {
        if (playerConfig.areControlsEnabled()) {
            // Toggles rather than sets, so successive presses alternate between shown and hidden.
            controlsVisible.value = !controlsVisible.value
            // The counter advances on every press, including the one that hides the controls.
            val lastMark = lastTapMark.value
            lastTapMark.value = lastMark + 1
        }
    }
}

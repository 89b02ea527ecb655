package app.animation

import app.hls.PlaybackResume
import app.platform.PlayerConfig
import app.player.PlayerViewModel
import Z.K_2
import Z.aB

/**
 * Dispose handle that saves the resume position when resuming is enabled.
 */
class ToggleStateHandle(
    private val config: PlayerConfig,
    private val player: PlayerViewModel,
    private val state: aB<String>,
) : K_2 {
    override fun dispose() {
        if (config.isResumeEnabled) {
            // Must run before the next line, so the save receives the old stored value.
            PlaybackResume.saveResumePosition(player, state.value)
            state.value = player.source
        }
    }
}

package app.animation

import Z.DisposableEffectResult
import Z.MutableState
import app.hls.PlaybackResume
import app.platform.PlayerConfig
import app.player.PlayerViewModel

/** Saves the resume position when the player is disposed, if enabled in the config. */
class PlaybackResumeHandle(
    private val config: PlayerConfig,
    private val viewModel: PlayerViewModel,
    private val savedPosition: MutableState<String?>
) : DisposableEffectResult {
    override fun dispose() {
        if (config.isResumeEnabled) {
            // The earlier saved value is passed before being replaced by the current source.
            // Swapping these two lines would save the current source instead.
            PlaybackResume.saveResumePosition(viewModel, savedPosition.value)
            savedPosition.value = viewModel.source
        }
    }
}

/*
 * On dispose with auto-resume enabled, saves a resume position, then stores the view model's
 * resume key in the shared state.
 */
package app.playback

import Z.K_2
import Z.aB
import app.hls.PlaybackResume
import app.platform.PlayerConfig
import app.player.PlayerViewModel

class ConditionalReleaseHandle(
    private val config: PlayerConfig,
    private val viewModel: PlayerViewModel,
    private val state: aB<String>,
) : K_2 {
    override fun dispose() {
        if (config.autoResume) {
            PlaybackResume.saveResumePosition(viewModel, state.value)
            // Runs after the save, so the save still receives the earlier state value.
            state.value = viewModel.resumeKey
        }
    }
}

package app.videoplayer.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import app.player.BottomSheet
import app.player.model.PlayerConfig
import app.player2.saveProgressIfNeeded

// Runs when the player leaves the composition: hands the stored title to the progress saver,
// then stores the host's current title.
class PlayerDisposer(
    private val playerConfig: PlayerConfig,
    private val playerHost: BottomSheet,
    private val title: MutableState<String>
) : DisposableEffectResult {

    override fun dispose() {
        // With saving off, dispose does nothing and the stored title stays as it was.
        if (playerConfig.shouldSaveProgress()) {
            // Order matters: the saver gets the title stored before this dispose; the host's
            // current title replaces it only afterwards.
            saveProgressIfNeeded(
                playerHost,
                title.value
            )
            title.value = playerHost.title()
        }
    }
}

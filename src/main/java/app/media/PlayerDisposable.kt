/*
 * Compose effect cleanup that stops the given player, then closes it.
 */
package app.media

import androidx.compose.runtime.DisposableEffectResult

internal class PlayerDisposable(
    private val player: VlcPlayer
): DisposableEffectResult {
    override fun dispose() {
        player.stop2()
        player.close()
    }
}

/*
 * Flips the locked flag only when gestures are enabled in the config, and resets the menu to NONE
 * in every case, whether or not the lock changed.
 */
package app.videoplayer.ui

import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import ax.e_2
import j.X_2
import X.aA

class ToggleGestureLambda(
    private val config: PlayerConfig,
    private val locked: aA<Boolean>,
    private val menu: aA<PlayerMenu>
) : suspend (X_2, e_2) -> Unit {
    override suspend fun invoke(ticker: X_2, elapsed: e_2) {
        if (config.isGestureEnabled()) {
            writeLocked(locked, !readLocked(locked))
        }
        writeMenu(menu, PlayerMenu.NONE)
    }
}

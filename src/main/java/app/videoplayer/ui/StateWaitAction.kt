/*
 * Once the config is active and controls are unlocked, repeatedly hands the runner a block that
 * clears fullscreen, loops until a matching result, then clears fullscreen again if it reads true.
 */
package app.videoplayer.ui

import aM.D
import aM.J_2
import aM.q_2
import app.player.model.PlayerConfig
import X.aA

class StateWaitAction(
    private val config: PlayerConfig,
    private val locked: aA<Boolean>,
    private val fullscreen: aA<Boolean>
) : D {
    override suspend fun a(runner: J_2) {
        // Returns without running anything when inactive or locked.
        if (!(config.isActive() && !readControlsLocked(locked))) return
        while (true) {
            runner.a {
                writeFullscreen(fullscreen, false)
                // Keep awaiting events until one of the two matching types arrives.
                while (true) {
                    val result = a()
                    if (result.e == q_2.c || result.e == q_2.f) break
                }
                if (readFullscreen(fullscreen)) {
                    writeFullscreen(fullscreen, false)
                }
            }
        }
    }
}

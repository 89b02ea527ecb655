/*
 * Attaches a state listener to the result of currentColors on the player state. When currentColors
 * returns null, runEffect does nothing and no listener is registered.
 */
package app.videoviewer

import androidx.compose.runtime.State
import app.player.PlayerViewModel
import app.player.SelectionEvent

class ResultStateCollector(private val playerState: State<PlayerViewModel>) {
    fun runEffect() {
        playerState.currentColors()
            ?.setStateListener { event ->
                if (event is SelectionEvent.Selected) {

                }
            }
    }
}

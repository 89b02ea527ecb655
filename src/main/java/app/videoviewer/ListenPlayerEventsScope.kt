/*
 * Gets a sheet via currentBottomSheet and, when it is non-null, registers handlePlayerEvent for
 * its player events; a null sheet means no handler is registered.
 */
package app.videoviewer

import X.bL
import app.player.BottomSheet
import app.player.PlayerEvent

class ListenPlayerEventsScope(private val bottomSheetState: bL<BottomSheet>) {
    fun launch() {
        val sheet = currentBottomSheet(bottomSheetState)
        sheet?.onEvent { handlePlayerEvent(it) }
    }

    private fun handlePlayerEvent(event: PlayerEvent) {
        when (event) {
            is PlayerEvent.PlayerEventSubtype -> { /* ignore */ }
            else -> {}
        }
    }
}

/*
 * Builds a launchable block that passes the current bottom sheet's player events to a handler that
 * does nothing with them.
 */
package app.videoviewer

import androidx.compose.runtime.State
import app.player.BottomSheet
import app.player.PlayerEvent
import kotlinx.coroutines.CoroutineScope

internal fun observeStateJob(sheetState: State<BottomSheet?>): suspend CoroutineScope.() -> Unit = {
    val sheet = sheetState.value
    if (sheet != null) {
        sheet.handleState { e -> onPlayerEvent(e) }
    }
}

private fun onPlayerEvent(event: PlayerEvent) {
    // Subtype events are accepted without further handling.
    if (event is PlayerEvent.PlayerEventSubtype) {
    }
}

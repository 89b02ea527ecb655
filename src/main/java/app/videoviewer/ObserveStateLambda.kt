/*
 * Reads the playback state from provider and registers onStateChanged as its event listener, so
 * every PlayerEvent is sent there. When getPlaybackState returns null, no listener is set at all.
 */
package app.videoviewer

import androidx.compose.runtime.State
import app.player.BottomSheet
import app.player.PlayerEvent
import kotlinx.coroutines.CoroutineScope

class ObserveStateLambda(
    private val provider: State<BottomSheet?>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        provider.getPlaybackState()?.setEventListener { e ->
            onStateChanged(e)
        }
    }

    private fun onStateChanged(e: PlayerEvent) {
        // Events of this subtype are currently ignored.
        if (e is PlayerEvent.PlayerEventSubtype) {
        }
    }
}

/*
 * Tears down an HLS playback session when the Compose effect that owns it leaves composition.
 * Clearing stopwatch.active first makes every PlayerEventListener callback return early. Then the
 * segment media and playlist downloader are released. The segment cache is cleared on its own
 * thread, and the player and factory are stopped on another thread.
 */
package app.hls

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer

class CMPlayerDisposable(
    private val stopwatch: Stopwatch,
    private val player: EmbeddedMediaPlayer,
    private val listener: PlayerEventListener,
    private val callbackMediaState: MutableState<SegmentMedia?>,
    private val hlsParserState: MutableState<PlaylistDownloader?>,
    private val segmentCache: SegmentCache,
    private val factory: MediaPlayerFactory,
) : DisposableEffectResult {
    override fun dispose() {
        stopwatch.active = false
        callbackMediaState.value?.release()
        callbackMediaState.value = null
        hlsParserState.value?.close()

        Thread(ReleaseRunnable(segmentCache)).start()

        try {
            player.events().removeMediaPlayerEventListener(listener)
        } catch (_: Exception) {
        }

        // dispose waits at most 500 ms for shutdown. A slower shutdown keeps running in the
        // background after dispose returns.
        val shutdownThread = Thread(PlayerShutdownTask(player, factory))
        shutdownThread.start()
        try {
            shutdownThread.join(500)
        } catch (_: InterruptedException) {
        }
    }
}

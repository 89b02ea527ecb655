/*
 * Stops the embedded VLC player, waits 50 ms, then releases the player and its factory in that
 * order. Any exception silently ends the sequence.
 */
package app.hls

import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer

internal class PlayerShutdownTask(
    private val player: EmbeddedMediaPlayer,
    private val factory: MediaPlayerFactory,
) : Runnable {
    override fun run() {
        try {
            player.controls().stop()
            Thread.sleep(50)
            player.release()
            factory.release()
        } catch (_: Exception) {
        }
    }
}

/*
 * Plays voice clips through one VLC player that is built lazily from the shared AudioTranscoder
 * factory and reused across play calls. Each play attaches a listener that removes itself and
 * calls onEnded on finish or error. Without a factory, http URLs go to openInBrowser and onEnded
 * runs at once; close releases the player, and the next play builds a new one.
 */
package app.media

import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter

/** VLC-backed player.
 *
 *  When no VLC factory is available, http URLs are handed to the browser
 *  and the end callback fires right away.
 */
internal class VlcPlayer(private val openInBrowser: (String) -> Unit) : VoicePlayer {

    /**
     * Resolved on first use; lazy caches a null result, so a missing VLC is not looked up again.
     */
    private val factory: MediaPlayerFactory? by lazy { defaultFactory() }
    private var player: MediaPlayer? = null
    /**
     * Kept so that every new play passes the current rate as the :rate option.
     */
    private var rate = 1f

    override fun setVolume(rate: Float) {
        this.rate = rate
        // Also applies to a clip already playing; errors, or having no player yet, are ignored.
        runCatching { player?.controls()?.setRate(rate) }
    }

    override val isPlaying: Boolean get() = player?.status()?.isPlaying == true

    override fun play(url: String, startMillis: Long, onEnded: () -> Unit) {
        val f = factory
        if (f == null) {
            // No VLC: web URLs open in the browser instead.
            if (url.startsWith("http")) openInBrowser(url)
            onEnded()
            return
        }
        val p = player ?: f.mediaPlayers().newMediaPlayer().also { player = it }
        p.events().addMediaPlayerEventListener(object : MediaPlayerEventAdapter() {
            override fun finished(mediaPlayer: MediaPlayer) {
                // Each listener removes itself, so callbacks from earlier clips do not pile up on
                // the reused player or fire a stale onEnded.
                mediaPlayer.events().removeMediaPlayerEventListener(this)
                onEnded()
            }

            override fun error(mediaPlayer: MediaPlayer) {
                mediaPlayer.events().removeMediaPlayerEventListener(this)
                onEnded()
            }

            // A stop detaches the listener without calling onEnded.
            override fun stopped(mediaPlayer: MediaPlayer) {
                mediaPlayer.events().removeMediaPlayerEventListener(this)
            }
        })
        // Start time in seconds, for example 1500 ms becomes 1.5.
        p.media().play(url, ":start-time=${startMillis / 1000.0}", ":rate=$rate")
    }

    override fun stop2() {
        // Pauses instead of stopping, so the player and its position survive.
        runCatching { player?.controls()?.setPause(true) }
    }

    /**
     * Errors or a missing player give 0, and negative times are clamped to 0.
     */
    override fun getPosition(): Long =
        runCatching { player?.status()?.time() ?: 0L }.getOrElse { 0L }.coerceAtLeast(0)

    fun close() {
        player?.let {
            runCatching { it.controls().stop() }
            it.release()
        }
        player = null
    }

    private fun defaultFactory(): MediaPlayerFactory? = AudioTranscoder.getFactory()
}

/*
 * Builds one shared VLC player factory on first use and converts an audio file to a mono 22050 Hz
 * AAC MP4 file through VLC's stream output chain. Callers get the factory from getFactory and pass
 * it to transcode. transcode then blocks on a latch until VLC reports finished or error, or until
 * the timeout runs out.
 */
package app.media

import app.player2.VlcDiscovery
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter

/**
 * Transcodes audio files to mono 22.05 kHz AAC in an MP4 container via VLC's `sout` chain.
 */
object AudioTranscoder {
    private var factory: MediaPlayerFactory? = null
    /**
     * Set before the creation attempt, so a null factory from a failed attempt is cached and every
     * later call returns null without retrying.
     */
    private var factoryReady = false

    @Synchronized
    fun getFactory(): MediaPlayerFactory? {
        if (!factoryReady) {
            factoryReady = true
            factory = VlcDiscovery.createFactory("--no-video", "--quiet")
        }
        return factory
    }

    /** Blocking. Produces AAC mp4 at [output]; true on success. Call from a worker thread. */
    fun transcode(
        factory: MediaPlayerFactory,
        input: File,
        output: File,
        timeoutMs: Long = 120_000,
    ): Boolean {
        // Removing any old output first keeps a leftover file from passing the size check below.
        output.delete()
        val player = factory.mediaPlayers().newMediaPlayer()
        val latch = CountDownLatch(1)
        var ok = false
        player.events().addMediaPlayerEventListener(object : MediaPlayerEventAdapter() {
            override fun finished(mediaPlayer: MediaPlayer) {
                ok = true
                latch.countDown()
            }

            override fun error(mediaPlayer: MediaPlayer) {
                latch.countDown()
            }
        })
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled again; the path then fits inside the single-quoted dst.
        val dst = output.absolutePath.replace("\\", "\\\\").replace("'", "\\'")
        // True only when VLC accepts the media, the latch opens before the timeout, the finished
        // event (not error) fired and the output is over 64 bytes; any exception gives false.
        return try {
            player.media().play(
                input.absolutePath,
                ":sout=#transcode{vcodec=none,acodec=mp4a,ab=32,channels=1,samplerate=22050}" +
                    ":std{access=file,mux=mp4,dst='$dst'}",
                ":no-sout-video",
                ":sout-audio",
            ) && latch.await(timeoutMs, TimeUnit.MILLISECONDS) && ok && output.length() > 64
        } catch (e: Exception) {
            false
        } finally {
            // A failing stop is swallowed so that release always runs.
            runCatching { player.controls().stop() }
            player.release()
        }
    }
}

/*
 * Plays one video through VLC and turns each decoded frame into a Compose image, reporting
 * buffering, size, progress, looping, end and errors through onEvent. setState drives the
 * lifecycle: PLAYING lazily builds the native player and then starts or resumes it, PAUSED pauses
 * it, and PREPARED or IDLE tear it down. Playback first tries the ReelCache location when one
 * exists. It falls back to the original URL after an error, after an end with no frame shown, or
 * after ten seconds without a frame. VLC calls back on its own threads, so event work is posted to
 * the Swing event thread and dropped once dispose has run.
 */
package app.reels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import app.player2.VlcDiscovery
import java.nio.ByteBuffer
import javax.swing.SwingUtilities
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer
import uk.co.caprica.vlcj.player.embedded.videosurface.CallbackVideoSurface
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurfaceAdapters
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormat
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormatCallback
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.RenderCallback
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.format.RV32BufferFormat

internal class VideoPlayer(
    private val url: String,
    private val onEvent: (PlayerEvent) -> Unit,
) : BufferFormatCallback, RenderCallback {
    private val frameState: MutableState<ImageBitmap?> = mutableStateOf(null)

    // Latest decoded frame, observed by the UI.
    var frame: ImageBitmap?
        get() = frameState.value
        private set(value) {
            frameState.value = value
        }

    /**
     * Reusable copy target for frame pixels, replaced only when the frame's byte size changes.
     */
    private var frameBuffer: ByteArray? = null
    private var factory: MediaPlayerFactory? = null
    private var player: EmbeddedMediaPlayer? = null
    /**
     * Set by dispose and read from VLC threads; once true, posted actions, frame copies and new
     * players are skipped.
     */
    @Volatile private var released = false
    /**
     * Tracks whether the current player has shown a frame, which decides whether the direct-URL
     * fallback still applies; releasePlayer resets it.
     */
    @Volatile private var firstFrameShown = false

    /**
     * state is the last requested PlaybackState; started records whether play was issued on the
     * current player, so a later PLAYING only unpauses.
     */
    private var state = PlaybackState.IDLE
    private var started = false
    /**
     * Starts as the ReelCache location for url, or as url itself when there is no cache or
     * location; once it equals url, no further fallback happens.
     */
    @Volatile private var mediaLocation =
        ReelCache.instance()?.toProxyUrl(url) ?: url
    /**
     * autoStart chooses looping over an Ended event; rate and muted are kept so they can be
     * reapplied when a new player starts playing.
     */
    private var autoStart = true
    private var rate = 1f
    private var muted = false

    /**
     * The released check runs when the action executes, so work queued before dispose is dropped.
     */
    private fun postToEdt(action: () -> Unit) = SwingUtilities.invokeLater {
        if (!released) action()
    }

    /**
     * Returns the existing player, or builds the factory and the embedded player on first use.
     * Each failure is reported as an Error event and returns null without storing anything. The
     * player renders into this object, which serves as both the buffer-format and the render
     * callback.
     */
    private fun ensurePlayer(): EmbeddedMediaPlayer? {
        player?.let { return it }
        if (released) return null
        runCatching { VlcDiscovery.discover() }
        val mediaPlayerFactory = VlcFactory.createFactory()
        if (mediaPlayerFactory == null) {
            onEvent(PlayerEvent.Error("The video player is not available on this computer"))
            return null
        }
        val embedded = runCatching { mediaPlayerFactory.mediaPlayers().newEmbeddedMediaPlayer() }
            .getOrNull()
        if (embedded == null) {
            onEvent(PlayerEvent.Error("The video player could not start"))
            return null
        }
        factory = mediaPlayerFactory
        player = embedded
        embedded.videoSurface().set(
            CallbackVideoSurface(this, this, true, VideoSurfaceAdapters.getVideoSurfaceAdapter()),
        )
        embedded.events().addMediaPlayerEventListener(Listener(embedded))
        return embedded
    }

    /**
     * Switches to the direct URL at most once, because mediaLocation then equals url and later
     * calls return at once.
     */
    private fun playMedia(embedded: EmbeddedMediaPlayer) {
        if (mediaLocation == url) return
        mediaLocation = url
        // The identity check skips a player that was released or replaced before this thread ran.
        Thread { runCatching { if (!released && player === embedded) embedded.media().play(url) } }.start()
    }

    /**
     * Runs when playback starts, since rate and mute changes made before the player existed
     * reached no native player.
     */
    private fun applySettings() {
        val current = player ?: return
        runCatching { current.controls().setRate(rate) }
        runCatching { current.audio().setMute(muted) }
    }

    /**
     * Ignores a repeat of the current state and every call after dispose.
     */
    fun setState(next: PlaybackState) {
        if (released || next == state) return
        state = next
        when (next) {
            PlaybackState.PLAYING -> {
                val embedded = ensurePlayer() ?: return
                if (!started) {
                    started = true
                    Thread { runCatching { if (!released) embedded.media().play(mediaLocation) } }.start()
                    // Fallback watchdog for the cached location. After 10 s on a daemon thread, it
                    // switches to the direct URL if no frame has appeared, the same player is
                    // still active and playback is still wanted.
                    if (mediaLocation != url) {
                        Thread {
                            runCatching { Thread.sleep(10_000) }
                            postToEdt {
                                if (!firstFrameShown && player === embedded && state == PlaybackState.PLAYING) {
                                    playMedia(embedded)
                                }
                            }
                        }.apply { isDaemon = true }.start()
                    }
                } else {
                    runCatching { embedded.controls().setPause(false) }
                }
            }

            PlaybackState.PAUSED -> runCatching { player?.controls()?.setPause(true) }
            // Releasing resets started, so the next PLAYING builds a fresh player and plays
            // mediaLocation from the start.
            PlaybackState.PREPARED, PlaybackState.IDLE -> releasePlayer()
        }
    }

    /**
     * Fields are cleared first, so other methods see no player at once, while stop and release run
     * on another thread. mediaLocation is kept, so a switch to the direct URL stays in force.
     */
    private fun releasePlayer() {
        val current = player ?: return
        factory = null
        player = null
        started = false
        firstFrameShown = false
        frame = null
        Thread { runCatching { current.controls().stop() }; runCatching { current.release() } }.start()
    }

    /**
     * Clamps the value, so 8 becomes 4 and 0.1 becomes 0.25; with no player, it waits for
     * applySettings.
     */
    fun setRate2(value: Float) {
        rate = value.coerceIn(0.25f, 4f)
        runCatching { player?.controls()?.setRate(rate) }
    }

    fun setMuted(value: Boolean) {
        muted = value
        runCatching { player?.audio()?.setMute(value) }
    }

    fun setAutoStart(value: Boolean) {
        autoStart = value
    }

    fun seekTo(ms: Long) {
        runCatching { player?.controls()?.setTime(ms) }
    }

    /**
     * Negative time or length values are reported as 0.
     */
    fun reportProgress() {
        val current = player ?: return
        runCatching {
            onEvent(
                PlayerEvent.Progress(
                    current.status().time().coerceAtLeast(0L),
                    current.status().length().coerceAtLeast(0L),
                ),
            )
        }
    }

    /**
     * Example: 1920x1080 has a short side of 1080 and a scale of 720/1080, giving a 1280x720
     * buffer; 641x481 is not scaled and rounds down to 640x480. The listener receives the source
     * size, not the buffer size, and the minimum of 2 covers sizes that round to 0.
     */
    override fun getBufferFormat(sourceWidth: Int, sourceHeight: Int): BufferFormat {
        // Downscale so the shorter side is at most 720 px, keeping even dimensions.
        val shortSide = minOf(sourceWidth, sourceHeight).coerceAtLeast(1)
        val scale = if (shortSide > 720) 720f / shortSide else 1f
        val targetWidth = (sourceWidth * scale).toInt() / 2 * 2
        val targetHeight = (sourceHeight * scale).toInt() / 2 * 2
        postToEdt { onEvent(PlayerEvent.VideoSize(sourceWidth, sourceHeight)) }
        return RV32BufferFormat(targetWidth.coerceAtLeast(2), targetHeight.coerceAtLeast(2))
    }

    override fun allocatedBuffers(buffers: Array<ByteBuffer>) = Unit

    // vlcj 4.12's callbacks around each frame and format change; display does all the work.
    override fun newFormatSize(bufferWidth: Int, bufferHeight: Int, displayWidth: Int, displayHeight: Int) = Unit

    override fun lock(mediaPlayer: MediaPlayer?) = Unit

    override fun unlock(mediaPlayer: MediaPlayer?) = Unit

    override fun display(
        mediaPlayer: MediaPlayer?,
        nativeBuffers: Array<ByteBuffer>,
        bufferFormat: BufferFormat,
        displayWidth: Int,
        displayHeight: Int,
    ) {
        if (released) return
        val source = nativeBuffers[0]
        // Rewinds so the copy starts at the first pixel, whatever the buffer's position was.
        source.rewind()
        // RV32 uses 4 bytes per pixel, so a 1280x720 frame takes 3,686,400 bytes.
        val frameSize = bufferFormat.width * bufferFormat.height * 4
        val bytes = frameBuffer?.takeIf { it.size == frameSize } ?: ByteArray(frameSize).also { frameBuffer = it }
        source.get(bytes)
        frame = Image.makeRaster(
                ImageInfo(
                    bufferFormat.width,
                    bufferFormat.height,
                    ColorType.BGRA_8888,
                    ColorAlphaType.OPAQUE,
                ),
                bytes,
                bufferFormat.width * 4,
            ).toComposeImageBitmap()
        // FirstFrame is sent once per player, because only releasePlayer clears the flag.
        if (!firstFrameShown) {
            firstFrameShown = true
            postToEdt { onEvent(PlayerEvent.FirstFrame) }
        }
    }

    fun dispose() {
        // Set before releasing, so callbacks that are queued or still arriving do nothing.
        released = true
        releasePlayer()
    }

    /**
     * Holds the player it was attached to, so fallback and looping act on that player and not on a
     * later one.
     */
    private inner class Listener(private val embedded: EmbeddedMediaPlayer) : MediaPlayerEventAdapter() {
        override fun buffering(mediaPlayer: MediaPlayer?, newCache: Float) = postToEdt {
            // Any cache level below 100 counts as buffering: 42.5 gives true and 100 gives false.
            onEvent(PlayerEvent.Buffering(newCache < 100f))
        }

        override fun playing(mediaPlayer: MediaPlayer?) = postToEdt {
            onEvent(PlayerEvent.Buffering(false))
            applySettings()
        }

        /**
         * An end with no frame shown on the cached location falls back to the direct URL.
         * Otherwise autoStart replays mediaLocation as a loop, or Ended is reported.
         */
        override fun finished(mediaPlayer: MediaPlayer?) = postToEdt {
            when {
                !firstFrameShown && mediaLocation != url -> playMedia(embedded)

                autoStart -> {
                    onEvent(PlayerEvent.Looped)
                    Thread { runCatching { if (!released) embedded.media().play(mediaLocation) } }.start()
                }

                else -> onEvent(PlayerEvent.Ended)
            }
        }

        /**
         * Only an error on url itself reaches the listener; an error on the cached location
         * switches to url.
         */
        override fun error(mediaPlayer: MediaPlayer?) = postToEdt {
            if (mediaLocation != url) playMedia(embedded)
            else onEvent(PlayerEvent.Error("Could not play this video"))
        }
    }
}

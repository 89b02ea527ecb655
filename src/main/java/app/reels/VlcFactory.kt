/*
 * Builds VLC media player factories through VlcDiscovery with one fixed option set: no title
 * overlay, 600 ms network caching, quiet output, no network metadata access, and adaptive streams
 * capped at 1280 pixels. warmUp creates a factory early on a daemon thread, starts at most once
 * and ignores failures.
 */
package app.reels

import app.player2.VlcDiscovery
import java.util.concurrent.atomic.AtomicBoolean
import uk.co.caprica.vlcj.factory.MediaPlayerFactory

object VlcFactory {
    private val baseOptions = arrayOf(
        "--no-video-title-show",
        "--network-caching=600",
        "--quiet",
        "--no-metadata-network-access",
    )

    private val scaleOptions = arrayOf(
        "--adaptive-maxwidth=1280",
        "--adaptive-maxheight=1280",
    )

    private val warmStarted = AtomicBoolean(false)

    fun createFactory(): MediaPlayerFactory? =
        VlcDiscovery.cachedFactory(*(baseOptions + scaleOptions))

    fun warmUp() {
        if (!warmStarted.compareAndSet(false, true)) return
        Thread(::warmUpTask, "reel-vlc-warm").apply { isDaemon = true }.start()
    }

    private fun warmUpTask() {
        runCatching { createFactory() }
    }
}

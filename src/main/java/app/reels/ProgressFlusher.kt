/*
 * On dispose, reports the watch time gathered for a page, then resets the accumulator.
 */
package app.reels

import androidx.compose.runtime.DisposableEffectResult

internal class ProgressFlusher(
    private val time: TimeAccumulator,
    private val playlist: PlaylistState,
    private val page: ReelVideoPage,
    private val watched: () -> ReelWatchAction?,
) : DisposableEffectResult {
    override fun dispose() {
        if (time.elapsed <= 0L) return
        // Near the end means at least 95% played; for example, duration 10000 needs position 9500.
        val nearEnd = playlist.duration > 0 && playlist.position >= playlist.duration * 95 / 100
        watched()!!(page, time.elapsed, time.count > 0 || nearEnd)
        time.elapsed = 0L; time.count = 0
    }
}

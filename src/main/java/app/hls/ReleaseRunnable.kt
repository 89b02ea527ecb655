/*
 * Clears the segment cache on whichever thread runs it and ignores any exception.
 */
package app.hls

internal class ReleaseRunnable(private val cache: SegmentCache) : Runnable {
    override fun run() {
        try { cache.clear() } catch (_: Exception) { }
    }
}

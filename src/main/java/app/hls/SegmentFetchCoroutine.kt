/*
 * Loads a playlist and pre-downloads the segments around a requested time in milliseconds, then
 * returns them with the playlist in a SegmentKeyHolder. The time maps to a segment index by its
 * share of the total duration. The first segment is fetched with keys, along with one segment
 * before and two after the target. Success sets the shared found flag, and any failure returns
 * null.
 */
package app.hls

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class SegmentFetchCoroutine(
    private val playlist: PlaylistDownloader,
    private val url: String,
    private val time: Long,
    private val found: Ref.BooleanRef,
) {
    suspend fun runSuspend(scope: CoroutineScope): SegmentKeyHolder? {
        val success = playlist.loadPlaylist(url)
        if (success && playlist.getSegments().isNotEmpty()) {
            val segs = playlist.getSegments()
            val total = playlist.getTotalDuration()
            val timeSec = time / 1000.0
            val frac =
                if (total > 0) (timeSec / total).coerceIn(0.0, 1.0) else 0.0
            // For example, 30000 ms in a 120 s playlist of 60 segments gives frac 0.25 and index
            // 15. A total of 0 or less maps to index 0.
            val targetIdx = (frac * segs.size).toInt().coerceIn(0, segs.lastIndex)

            val needed = listOf(
                0,
                targetIdx - 1,
                targetIdx,
                targetIdx + 1,
                targetIdx + 2
            ).filter { it in segs.indices }.distinct()

            val segMap = mutableMapOf<Int, ByteArray>()
            for (i in needed) {
                // A null download aborts the whole fetch, while an empty one is left out of the
                // map.
                val data = playlist.downloadSegment(segs[i], needKeys = true)
                    ?: return null
                if (data.isNotEmpty()) {
                    segMap[i] = data
                }
            }

            val result = SegmentKeyHolder(playlist, segMap)
            found.element = true
            return result
        }
        return null
    }
}

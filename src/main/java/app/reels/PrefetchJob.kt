/*
 * Tells the listener which upcoming video media to preload, then queues image loads for the next
 * pages. When disabled, it only reports an empty list.
 */
package app.reels

import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import kotlinx.coroutines.delay

internal class PrefetchJob(
    private val enabled: Boolean,
    private val listener: ReelsListener,
    private val playlist: PlaylistState,
    private val config: ReelsConfig,
    private val context: PlatformContext,
    private val index: () -> Int,
) {
    suspend fun runPrefetch() {
        if (!enabled) {
            listener.onReelsLoaded(emptyList())
            return
        }
        // Short wait before reading the current page.
        delay(300)
        val base = playlist.index
        val list = ArrayList<ReelMedia>(config.preloadAhead)
        var found = 0
        var j = base + 1
        // Look at most 8 pages ahead.
        while (found < config.preloadAhead && j < playlist.items.size && j <= base + 8) {
            val it = playlist.items[j]
            // Only video pages count toward preloadAhead, and the page at the index lambda's
            // position is skipped unless the listener has more.
            if (it is ReelVideoPage) {
                found++
                if (j != index() || listener.hasMore()) list.add(it.media)
            }
            j++
        }
        listener.onReelsLoaded(list)
        val loader = SingletonImageLoader.get(context)
        // Covers at most the next three pages; when base is the last index, the range is empty.
        for (k in (base + 1)..minOf(base + 3, playlist.items.lastIndex)) {
            val media = (playlist.items[k] as? ReelVideoPage)?.media ?: continue
            // An identical url and poster yield one request.
            listOfNotNull(media.url, media.poster).distinct().forEach { u -> loader.enqueue(ImageRequest.Builder(context).data(u).build()) }
        }
    }
}

/*
 * Keeps segment bytes in memory by index, bounded by a segment count and a byte total, with every
 * access synchronized on one lock. An insert evicts the earliest-inserted entries while either
 * limit is exceeded. retainWindow drops entries outside a range around a position, and totalBytes
 * stays equal to the sum of the stored array sizes.
 */
package app.hls

import java.util.LinkedHashMap

class SegmentCache(
    private val maxSegments: Int = 15,
    private val maxMemoryBytes: Long = 300L * 1024 * 1024 // 300MB
) {
    // Ordered by insertion — used for FIFO eviction
    private val segments = LinkedHashMap<Int, ByteArray>()
    private var totalBytes = 0L
    private val lock = Any()

    fun getSegment(index: Int): ByteArray? = synchronized(lock) {
        segments[index]
    }

    fun hasSegment(index: Int): Boolean = synchronized(lock) {
        index in segments
    }

    fun putSegment(index: Int, data: ByteArray) {
        synchronized(lock) {
            // Empty data and an index already present are ignored, so an existing entry is never
            // replaced and keeps its place in the eviction order.
            if (data.isEmpty() || index in segments) return

            segments[index] = data
            totalBytes += data.size

            // Evict oldest entries when exceeding limits
            while (segments.size > maxSegments || totalBytes > maxMemoryBytes) {
                // The segment just added can itself be evicted. A single array larger than
                // maxMemoryBytes is removed, which leaves the map empty and totalBytes at zero.
                val evictIdx = segments.keys.firstOrNull() ?: break
                val evicted = segments.remove(evictIdx)
                if (evicted != null) totalBytes -= evicted.size
            }
        }
    }

    fun clear() = synchronized(lock) {
        segments.clear()
        totalBytes = 0
    }

    /** Keep only segments within [currentIndex - before, currentIndex + after] */
    fun retainWindow(currentIndex: Int, before: Int, after: Int) = synchronized(lock) {
        val iter = segments.iterator()
        while (iter.hasNext()) {
            val (idx, data) = iter.next()
            // Example: currentIndex 10, before 1 and after 3 keep indices 9 through 13, and the
            // removed sizes are subtracted from totalBytes.
            if (idx < currentIndex - before || idx > currentIndex + after) {
                totalBytes -= data.size
                iter.remove()
            }
        }
    }
}

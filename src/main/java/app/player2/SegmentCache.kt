/*
 * Holds downloaded segment bytes in memory keyed by segment index, and one lock guards every
 * method. The LinkedHashMap keeps insertion order, so putSegment evicts the earliest-inserted
 * entries until both limits hold. retainWindow drops entries outside an index range.
 */
package app.player2

import java.util.LinkedHashMap

/**
 * Sliding in-memory cache of downloaded segments.
 *
 * Bounded by both segment count and total byte size; the oldest entries are
 * evicted first.
 */
class SegmentCache(
    private val maxSegments: Int = 15,
    private val maxMemoryBytes: Long = 300L * 1024 * 1024  // 300 MB cap
) {

    private val segments = LinkedHashMap<Int, ByteArray>()
    private var memoryUsed: Long = 0
    private val lock = Any()

    fun getSegment(index: Int): ByteArray? {
        synchronized(lock) {
            return segments[index]
        }
    }

    fun hasSegment(index: Int): Boolean {
        synchronized(lock) {
            return segments.containsKey(index)
        }
    }

    fun putSegment(index: Int, bytes: ByteArray) {
        synchronized(lock) {
            // Empty arrays and indices already present are ignored, so a duplicate put never
            // replaces bytes or counts memoryUsed twice.
            if (bytes.isEmpty()) return
            if (segments.containsKey(index)) return

            segments[index] = bytes
            memoryUsed += bytes.size

            // Example: under the default cap of 15 segments, a 16th put evicts the earliest entry.
            // A single segment larger than maxMemoryBytes evicts everything, including itself,
            // leaving memoryUsed at 0.
            while (segments.size > maxSegments || memoryUsed > maxMemoryBytes) {
                val firstKey = segments.keys.firstOrNull() ?: break
                val removed = segments.remove(firstKey)
                if (removed != null) memoryUsed -= removed.size
            }
        }
    }

    fun clear() {
        synchronized(lock) {
            segments.clear()
            memoryUsed = 0
        }
    }

    /** Evict everything outside [behind, ahead] segments of [index]. */
    fun retainWindow(index: Int, behind: Int, ahead: Int) {
        synchronized(lock) {
            val it = segments.entries.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                // Example: index 10 with behind 1 and ahead 3 keeps keys 9 through 13. memoryUsed
                // is reduced for each entry removed.
                if (entry.key < index - behind || entry.key > index + ahead) {
                    memoryUsed -= entry.value.size
                    it.remove()
                }
            }
        }
    }
}

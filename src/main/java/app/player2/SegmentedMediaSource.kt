/*
 * Feeds VLC one continuous stream by serving playlist segments one after another as callback
 * media. onOpen loads the start segment. onRead copies bytes from the current segment and moves to
 * the next one when it runs out. onSeek maps a byte offset onto a segment index. Segments come
 * from the shared SegmentCache or from playlist.fetch, and inFlight under prefetchLock lets one
 * download run per index. Reads and seeks share readLock. The reported size is an estimate of
 * 500,000 bytes per segment, and seek offsets are measured against it.
 */
package app.player2

import uk.co.caprica.vlcj.media.callback.DefaultCallbackMedia
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min

class SegmentedMediaSource(
    private val playlist: SegmentPlaylist,
    private val segmentCache: SegmentCache,
    /**
     * Invoked after a seek has loaded its target segment, just before
     * VLC is fed data from it.
     */
    private val onSeekDone: () -> Unit = {},
    /**
     * Segment to start reading from instead of the beginning; seeks never
     * go before it.
     */
    private val startIndex: Int = 0,
    /**
     * Leading fraction of the start segment to skip before serving it.
     */
    private val cutFraction: Double = 0.0,
) : DefaultCallbackMedia(true) {

    // Read position: the segment index, the byte offset inside it, and the bytes being served. A
    // null segment means the next read loads it.
    private val currentIndex = AtomicInteger(0)
    private val currentOffset = AtomicInteger(0)
    private val currentSegment = AtomicReference<ByteArray?>(null)
    private val closed = AtomicBoolean(false)
    private val opened = AtomicBoolean(false)
    private val estimatedSegmentSize = 500_000L
    // Example: an estimated 120 segments gives a reported size of 60,000,000 bytes.
    private val totalSize = (
        playlist.estimatedSegmentCount() * estimatedSegmentSize
        ).toLong()
    private val readLock = Any()

    // Indices being downloaded by fetchSegment or a prefetch thread. prefetchLock guards this set,
    // and fetchSegment also waits on that lock.
    private val inFlight = LinkedHashSet<Int>()
    private val prefetchLock = Any()

    // Keeps startIndex within 0..lastIndex. An empty playlist gives 0.
    private fun clampStartIndex(): Int =
        startIndex.coerceIn(0, (playlist.segments.size - 1).coerceAtLeast(0))

    /**
     * Offset to start serving the start segment from — cutFraction of its
     * length, aligned down to the 188-byte MPEG-TS packet size.
     */
    private fun trimmedLength(bytes: ByteArray): Int {
        if (cutFraction <= 0.0) return 0
        // Example: a 1,000,000-byte segment with cutFraction 0.25 gives 250,000, which aligns down
        // to 249,852 (1329 packets). The 0.999 cap keeps the offset below the segment size.
        val raw = (bytes.size * cutFraction.coerceIn(0.0, 0.999)).toLong()
        return ((raw / 188L) * 188L).toInt()
    }

    override fun onGetSize(): Long = totalSize

    override fun onOpen(): Boolean {
        if (closed.get()) return false

        // Resets the read position to the clamped start. If this first fetch fails, currentSegment
        // stays null and onRead tries loading the segment again.
        val start = clampStartIndex()
        currentIndex.set(start)
        currentOffset.set(0)
        currentSegment.set(null)
        opened.set(true)

        // Load the starting segment so onRead has data immediately
        fetchSegment(start)?.let {
            currentSegment.set(it)
            currentOffset.set(trimmedLength(it))
        }

        return true
    }

    override fun onRead(buffer: ByteArray, bufferSize: Int): Int {
        // Returns -1 when the source is closed, not yet opened, or past the last segment. Returns
        // 0 when a segment cannot be loaded.
        if (closed.get() || !opened.get()) return -1

        val snapshot = playlist.segments
        val idx = currentIndex.get()
        if (idx >= snapshot.size) return -1

        synchronized(readLock) {
            val segmentBytes = loadSegment(idx) ?: return 0
            val offset = currentOffset.get()
            val available = segmentBytes.size - offset

            // The current segment is exhausted. The code advances the index, clears the offset and
            // held segment, loads the next segment, and recurses so this same call returns bytes
            // from it.
            if (available <= 0) {
                val nextIdx = currentIndex.incrementAndGet()
                currentOffset.set(0)
                currentSegment.set(null)

                if (nextIdx >= snapshot.size) {
                    return -1
                }

                val nextSegment = loadSegment(nextIdx) ?: return 0
                currentSegment.set(nextSegment)
                return onRead(buffer, bufferSize)
            }

            val toCopy = min(bufferSize, available)
            System.arraycopy(segmentBytes, offset, buffer, 0, toCopy)
            currentOffset.addAndGet(toCopy)

            // Once less than 10% of the segment is left unread, a background download of the next
            // segment starts. Example: for a 500,000-byte segment this happens when fewer than
            // 50,000 bytes remain after the copy.
            if (available - toCopy < segmentBytes.size * 0.1) {
                val nextIdx = idx + 1
                if (nextIdx < snapshot.size) prefetchSegment(nextIdx)
            }

            return toCopy
        }
    }

    // Tries the held segment first, then the cache, then a blocking download. Only a cache hit is
    // stored into currentSegment here, so a downloaded segment is picked up from the cache on the
    // next read.
    private fun loadSegment(index: Int): ByteArray? {
        currentSegment.get()?.let { return it }
        val cached = segmentCache.getSegment(index)
        if (cached != null) {
            currentSegment.set(cached)
            return cached
        }
        return fetchSegment(index)
    }

    private fun fetchSegment(index: Int): ByteArray? {
        val snapshot = playlist.segments
        if (index >= snapshot.size) return null

        segmentCache.getSegment(index)?.let { return it }
        synchronized(prefetchLock) {
            // While the index stays in inFlight, the thread waits in 50 ms steps, up to 40 times,
            // and returns as soon as the cache holds the segment. wait releases prefetchLock so
            // the downloading thread can remove the index. If no result appears, this thread marks
            // the index and downloads it itself.
            if (index in inFlight) {
                // Another thread is already downloading this segment — wait
                // for its result in the cache instead of requesting it again.
                repeat(40) {
                    if (index !in inFlight) return@repeat
                    (prefetchLock as java.lang.Object).wait(50)
                    segmentCache.getSegment(index)?.let { return it }
                }
            }
            inFlight.add(index)
        }

        var result: ByteArray? = null
        try {
            // Makes up to three attempts, sleeping 350 ms and then 700 ms between them. It stops
            // early once the source is closed or a non-empty result arrives.
            for (retry in 0 until 3) {
                if (closed.get()) break
                result = playlist.fetch(snapshot[index])
                if (result != null && result.isNotEmpty()) {
                    break
                }
                if (retry < 2) {
                    runCatching { Thread.sleep(350L * (retry + 1)) }
                }
            }
            // Only non-empty results are cached. An empty array is still returned to the caller.
            result?.takeIf { it.isNotEmpty() }?.let { segmentCache.putSegment(index, it) }
            return result
        } finally {
            // The in-flight mark is cleared even if fetch throws, so the index can be requested
            // again.
            synchronized(prefetchLock) {
                inFlight.remove(index)
            }
        }
    }

    // Downloads the index on a one-off thread so the reader is not blocked, with a single attempt
    // and isPrefetch = true. It is skipped when the index is cached or already in flight.
    private fun prefetchSegment(index: Int) {
        val snapshot = playlist.segments
        if (index >= snapshot.size || segmentCache.hasSegment(index)) return

        synchronized(prefetchLock) {
            if (index in inFlight) return
            inFlight.add(index)
            val cache = segmentCache
            val pl = playlist
            Thread {
                try {
                    val data = pl.fetch(snapshot[index], isPrefetch = true)
                    data?.let { cache.putSegment(index, it) }
                } finally {
                    synchronized(prefetchLock) {
                        inFlight.remove(index)
                    }
                }
            }.start()
        }
    }

    override fun onSeek(offset: Long): Boolean {
        if (closed.get() || !opened.get()) return false

        synchronized(readLock) {
            val snapshot = playlist.segments
            if (snapshot.isEmpty()) return false

            val startIdx = clampStartIndex()
            // Example: with startIdx 20, 100 segments and offset at half of totalSize, the
            // fraction is 0.5 and the target is 20 + 40 = 60.
            val targetIndex = if (totalSize > 0L) {
                val fraction = (offset.toDouble() / totalSize.toDouble()).coerceIn(0.0, 1.0)
                (startIdx + (fraction * (snapshot.size - startIdx)).toInt())
                    .coerceIn(startIdx, snapshot.lastIndex)
            } else {
                startIdx
            }

            currentSegment.set(null)
            currentIndex.set(targetIndex)
            currentOffset.set(0)
            // Keep only a small window of cached segments around the seek target.
            segmentCache.retainWindow(targetIndex, behind = 1, ahead = 3)

            // Clearing inFlight lets the blocking fetch below start at once instead of waiting on
            // a prefetch of the same index. A late prefetch result is ignored by putSegment if the
            // index is already cached.
            synchronized(prefetchLock) {
                inFlight.clear()
            }

            // The seek fails if the target cannot be downloaded, but the read position has already
            // moved to it.
            val bytes = fetchSegment(targetIndex) ?: return false
            currentSegment.set(bytes)
            if (targetIndex == startIdx) {
                // The start segment is served from its cut offset.
                currentOffset.set(trimmedLength(bytes))
            }
            onSeekDone()
            return true
        }
    }

    override fun onClose() {
        closeSource()
    }

    /** Idempotent cleanup — safe to call more than once, also reached from onClose. */
    fun closeSource() {
        // Only the first call passes compareAndSet. Afterwards onRead returns -1 and onSeek
        // returns false. Prefetch threads already started keep running and may still fill the
        // cache.
        if (!closed.compareAndSet(false, true)) return
        opened.set(false)
        currentSegment.set(null)
        synchronized(prefetchLock) {
            inFlight.clear()
        }
    }
}

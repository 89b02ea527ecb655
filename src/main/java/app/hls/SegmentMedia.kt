package app.hls

import uk.co.caprica.vlcj.media.callback.DefaultCallbackMedia
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class SegmentMedia(
    private val decryptor: PlaylistDownloader,
    private val cache: SegmentCache,
    private val onReady: () -> Unit = { }
) : DefaultCallbackMedia(true) {
    private val segmentIndex = AtomicInteger(0)
    private val readOffset = AtomicInteger(0)
    private val currentSegment = AtomicReference<ByteArray>(null)
    private val closed = AtomicBoolean(false)
    private val opened = AtomicBoolean(false)
    // Tracks which segments are being prefetched / downloading to avoid duplicate work
    private val pendingSegments: MutableSet<Int> = mutableSetOf()
    private val pendingLock = Any()


    // Estimated bytes per unit of duration, used to map the total duration to a size
    private val segmentBytes = 500_000L
    // Size is estimated, not real. For example, a total duration of 120 gives 60,000,000 bytes.
    private val totalSize: Long = (decryptor.totalDuration * segmentBytes).toLong()

    override fun onGetSize(): Long = totalSize

    override fun onOpen(): Boolean {
        // Once released, the media cannot be reopened, because closed is never reset.
        if (closed.get()) return false
        segmentIndex.set(0)
        readOffset.set(0)
        currentSegment.set(null)
        opened.set(true)

        // Eagerly load the first segment
        val first = downloadSegment(0)
        if (first != null) currentSegment.set(first)
        return true
    }

    override fun onRead(buffer: ByteArray, bufferSize: Int): Int {
        if (closed.get() || !opened.get()) return -1

        val segments = decryptor.segments
        val idx = segmentIndex.get()

        if (idx >= segments.size) return -1 // EOF

        // Serialize: only one reader at a time
        synchronized(bufferLock) {
            val segData = fetchSegment(idx) ?: fetchSegment(idx)
            // A failed download is retried once. 0 ends the stream, -1 reports an error.
            if (segData == null) return 0

            val pos = readOffset.get()
            val available = segData.size - pos
            if (available <= 0) {
                // Segment exhausted — advance
                val next = segmentIndex.incrementAndGet()
                readOffset.set(0)
                // The old segment must be dropped before fetching. Otherwise fetchSegment would
                // return it again for the new index.
                currentSegment.set(null)

                // Download next segment instead of returning EOF at segment boundaries
                if (next >= segments.size) return -1 // EOF at true end

                val nextData = fetchSegment(next)
                    ?: fetchSegment(next)
                    ?: return 0 // treat download failure as soft end
                currentSegment.set(nextData)
                return onRead(buffer, bufferSize) // safe — re-enters the locked block for the new segment
            }

            val toRead = minOf(bufferSize, available)
            System.arraycopy(segData, pos, buffer, 0, toRead)
            readOffset.addAndGet(toRead)

            // Prefetch forward: kick off async download of next segment before current runs dry
            if (available - toRead < (segData.size * 0.1)) { // < 10% left
                val nextIdx = idx + 1
                if (nextIdx < segments.size) {
                    prefetch(nextIdx)
                }
            }

            return toRead
        }
    }

    private val bufferLock = Any()

    // Assumes currentSegment, when set, belongs to index. Callers clear it whenever segmentIndex
    // moves.
    private fun fetchSegment(index: Int): ByteArray? {
        // 1. Check current in-memory copy
        currentSegment.get()?.let { return it }

        // 2. Check shared cache (may have been prefetched)
        cache.getSegment(index)?.let { cached ->
            currentSegment.set(cached)
            return cached
        }

        // 3. Download synchronously
        return downloadSegment(index)
    }

    private fun downloadSegment(index: Int): ByteArray? {
        val segments = decryptor.segments
        if (index >= segments.size) return null

        // Check the cache in case it was already filled
        cache.getSegment(index)?.let { return it }

        // Only one thread downloads this segment at a time — wait for the other
        synchronized(pendingLock) {
            if (index in pendingSegments) {
                // Another thread is already downloading — wait briefly
                for (retry in 0 until 40) {
                    if (index !in pendingSegments) break
                    (pendingLock as java.lang.Object).wait(50)
                    cache.getSegment(index)?.let { return it }
                }
            }
            pendingSegments.add(index)
        }

        try {
            val data = decryptor.downloadSegment(segments[index])
            // Null or empty results are returned but not cached, so a later read downloads again.
            if (data != null && data.isNotEmpty()) {
                cache.putSegment(index, data)
            }
            return data
        } finally {
            synchronized(pendingLock) {
                pendingSegments.remove(index)
            }
        }
    }

    private fun prefetch(index: Int) {
        val segments = decryptor.segments
        if (index >= segments.size) return

        // Already cached or pending — don't duplicate
        if (cache.hasSegment(index)) return
        synchronized(pendingLock) {
            if (index in pendingSegments) return
            pendingSegments.add(index)
        }

        val segment = segments[index]
        // The downloaded data reaches readers only through the cache. onRead never waits for this
        // thread.
        Thread {
            try {
                val data = decryptor.downloadSegment(segment, isPrefetch = true)
                if (data != null && data.isNotEmpty()) cache.putSegment(index, data)
            } finally {
                synchronized(pendingLock) {
                    pendingSegments.remove(index)
                }
            }
        }.start()
    }

    override fun onSeek(offset: Long): Boolean {
        if (closed.get() || !opened.get()) return false
        synchronized(bufferLock) {

            val segments = decryptor.segments
            if (segments.isEmpty()) return false

            // Maps the byte offset proportionally to a segment. For example, half of totalSize
            // with 20 segments gives index 10. An offset at or past the end clamps to index 19.
            val targetIdx = if (totalSize > 0) {
                val fraction = (offset.toDouble() / totalSize).coerceIn(0.0, 1.0)
                (fraction * segments.size).toInt().coerceAtMost(segments.lastIndex)
            } else 0

            // The current segment must be cleared before moving the index, or the next read would
            // serve the old segment's bytes.
            currentSegment.set(null)
            segmentIndex.set(targetIdx)
            readOffset.set(0)

            // Retain only the cache window around seek target
            cache.retainWindow(targetIdx, before = 1, after = 3)

            // Clear pending tracking on seek — fresh download for new position
            synchronized(pendingLock) {
                pendingSegments.clear()
            }

            // Synchronously download the target segment before returning
            val data = downloadSegment(targetIdx) ?: return false
            currentSegment.set(data)

            // Notify that the target segment is ready
            onReady()

            return true

        }
    }

    override fun onClose() {
        release()
    }

    fun release() {
        // compareAndSet makes release idempotent: only the first call clears state.
        if (!closed.compareAndSet(false, true)) return
        opened.set(false)
        currentSegment.set(null)
        synchronized(pendingLock) {
            pendingSegments.clear()
        }
    }
}

package app.player2

import app.hls.HLSSegment
import app.hls.PlaylistDownloader
import app.hls.QualityOption

/**
 * An HLS playlist with its segments, as the new player stack names it. The loading, parsing,
 * download and decryption are app.hls's [PlaylistDownloader]'s; this keeps the names CMPlayer,
 * SegmentedMediaSource and the audio player call.
 */
class SegmentPlaylist(key: DecryptionKey, headers: Map<String, String>?) {

    private val downloader = PlaylistDownloader(key.toKeyMaterial(), headers)

    val segments: List<HLSSegment> get() = downloader.segments

    val variants: List<QualityOption> get() = downloader.variants

    val durationSeconds: Double get() = downloader.totalDuration

    val totalDurationSeconds: Double get() = downloader.totalDuration

    /** Loads the playlist at [url]; false when it could not be fetched or parsed. */
    suspend fun load(url: String): Boolean = downloader.loadPlaylist(url)

    fun estimatedSegmentCount(): Int = segments.size

    /** Downloads (and decrypts) one segment; null on failure or after [close]. */
    fun fetch(segment: HLSSegment, isPrefetch: Boolean = false): ByteArray? = downloader.downloadSegment(segment)

    /** The segment that holds [positionMs] and the one after it, keyed by index. */
    fun fetchSegmentsAround(positionMs: Long): Map<Int, ByteArray> {
        val list = segments
        if (list.isEmpty()) return emptyMap()
        val seconds = positionMs / 1000.0
        val index = list.indexOfLast { it.startTime <= seconds }.coerceAtLeast(0)
        val result = LinkedHashMap<Int, ByteArray>()
        for (i in index..minOf(index + 1, list.lastIndex)) {
            fetch(list[i])?.takeIf { it.isNotEmpty() }?.let { result[i] = it }
        }
        return result
    }

    /** Starts from [other]'s bandwidth estimate when this playlist has measured none yet. */
    fun copyStateFrom(other: SegmentPlaylist) {
        downloader.copyBandwidthFrom(other.downloader)
    }

    fun close() {
        downloader.close()
    }
}

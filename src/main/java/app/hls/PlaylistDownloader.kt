package app.hls

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.net.URI
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Loads an HLS playlist and downloads (and decrypts) its segments.
 */
class PlaylistDownloader(
    private val keyMaterial: KeyMaterial,
    private val headers: Map<String, String>?
) {
    companion object {
        // Playlist URL suffixes for which headers whose names contain "user" are not sent
        private val VARIANT_SUFFIXES = listOf(
            "master.m3u8",
            "_360p.m3u8",
            "_480p.m3u8",
            "_720p.m3u8",
            "_1080p.m3u8"
        )

        /** Append the given headers, optionally skipping those whose names contain "user" */
        private fun HeadersBuilder.applyHeaders(
            headers: Map<String, String>?,
            skipUserHeaders: Boolean
        ) {
            headers?.forEach { (k, v) ->
                if (!skipUserHeaders || !k.contains("user", ignoreCase = true)) {
                    append(k, v)
                }
            }
        }
    }
    
    var segments: List<HLSSegment> = emptyList()
        private set
        
    var totalDuration: Double = 0.0
        private set
        
    var variants: List<QualityOption> = emptyList()
        private set

    // Set by close(); further downloads and loads are skipped
    @Volatile
    private var closed: Boolean = false
    
    // Bandwidth estimate
    @Volatile
    private var bandwidthEstimate: Double = 0.0 // bits per second
    
    @Volatile
    private var bandwidthSamples: Int = 0
    
    private val lock = Any()

    // HTTP client, created on first use
    private val clientLazy: Lazy<HttpClient> = lazy { createClient() }

    private fun getClient(): HttpClient = clientLazy.value

    // Track concurrent segment downloads; overlapping ones are not used as bandwidth samples
    private val inFlightCount = AtomicInteger(0)
    private val overlapCount = AtomicInteger(0)

    /** Copy bandwidth estimate from another downloader if this one has no samples yet. */
    fun copyBandwidthFrom(other: PlaylistDownloader) {
        synchronized(lock) {
            // Copies only into a downloader with no samples, so an estimate it measured itself is
            // never overwritten.
            if (other.bandwidthSamples > 0 && this.bandwidthSamples == 0) {
                this.bandwidthEstimate = other.bandwidthEstimate
                this.bandwidthSamples = other.bandwidthSamples
            }
        }
    }

    /** Get bandwidth estimate in bits/sec. Returns 0 until 2+ samples were taken. */
    fun getBandwidthEstimate(): Long {
        // A single sample is not trusted, so callers see 0 until a second sample arrives.
        return if (bandwidthSamples >= 2) bandwidthEstimate.toLong() else 0L
    }

    /** Minimum response size for a bandwidth sample. */
    private val minSampleBytes = 65536 // 64KB minimum

    /**
     * Download a segment and decrypt it if it is encrypted.
     * Returns null when the downloader is closed or on failure.
     */
    fun downloadSegment(segment: HLSSegment, decrypt: Boolean = false): ByteArray? {
        // The closed flag is only checked here, so a download already past this point still runs
        // to completion after close().
        if (closed) return null
        return try {
            val startTime = System.nanoTime()
            // Snapshot of overlapCount. If the count differs after the fetch, this download ran
            // alongside another one, whether it started first or second. A download that starts
            // while another is in flight bumps the count itself.
            val overlapBefore = overlapCount.get()
            if (inFlightCount.incrementAndGet() > 1) overlapCount.incrementAndGet()

            var hadOverlap = false
            val bytes = try {
                // runBlocking blocks the calling thread until the fetch finishes.
                val fetched = runBlocking {
                    fetchBytes(segment.url)
                }
                hadOverlap = overlapCount.get() != overlapBefore
                fetched
            } finally {
                inFlightCount.decrementAndGet()
            }

            // Sample bandwidth before decryption, skipping overlapping downloads
            // and responses that are too short or too small.
            val downloadTimeSec = (System.nanoTime() - startTime) / 1_000_000_000.0
            // A sample needs a response of at least 64 KB and a duration over 50 ms.
            if (!hadOverlap && downloadTimeSec > 0.05 && bytes.size >= minSampleBytes) {
                // Example: 1,048,576 bytes in 0.5 s gives 8,388,608 bits / 0.5 = 16,777,216 bps.
                val sampleBps = (bytes.size * 8).toDouble() / downloadTimeSec
                synchronized(lock) {
                    // EWMA smoothing
                    bandwidthEstimate = if (bandwidthEstimate <= 0) {
                        sampleBps
                    } else {
                        // Example: an estimate of 10 Mbps and a sample of 20 Mbps give 0.3*20 +
                        // 0.7*10 = 13 Mbps.
                        0.3 * sampleBps + 0.7 * bandwidthEstimate
                    }
                    bandwidthSamples++
                }
            }

            if (segment.isEncrypted) {
                // When the segment has no IV, a new 16-byte array (one AES block) is used.
                val iv = segment.iv ?: ByteArray(16)
                when (val km = keyMaterial) {
                    is KeyMaterial.RawKey -> VideoDecryptBridge.aesCbcDecrypt(bytes, km.key, iv)
                    is KeyMaterial.EncryptedBundle -> {
                        val bundleBytes = km.bundle
                        VideoDecryptBridge.decryptHlsSegment(bytes, bundleBytes, iv)
                    }
                }
            } else {
                bytes
            }
        } catch (_: Exception) {
            null
        }
    }
    
    /**
     * Load the playlist at [url]. For a master playlist the variant with the lowest
     * bandwidth is loaded. Returns false when closed or on failure.
     */
    suspend fun loadPlaylist(url: String): Boolean {
        return withContext(Dispatchers.IO) {
            // Skip load when downloader closed
            if (closed) return@withContext false
            try {
                // Always fetch as text to detect master vs media
                val content = String(fetchBytes(url), Charsets.UTF_8)

                // Base URL: everything up to the last slash
                val baseUrl = url.substringBeforeLast("/") + "/"

                val isMaster = content.contains("#EXT-X-STREAM-INF")
                val parsedVariants = if (isMaster) {
                    parseVariants(content, baseUrl)
                } else {
                    emptyList()
                }
                // Variants are assigned before the media playlist is fetched, so they stay updated
                // even if that fetch fails and segments keep their old value.
                variants = parsedVariants

                // Determine which URL to fetch as the media playlist
                val mediaUrl: String
                val mediaContent: String

                if (isMaster) {
                    // The lowest-bandwidth variant is picked. With none, or a blank URL, error()
                    // throws and the load returns false.
                    val selectedUrl = parsedVariants.minByOrNull { it.bandwidth }?.url?.takeIf { it.isNotBlank() }
                        ?: error("No streams found")
                    mediaUrl = selectedUrl
                    // Reuses the text already fetched instead of requesting the same URL again.
                    mediaContent = if (mediaUrl == url) {
                        content
                    } else {
                        String(fetchBytes(mediaUrl), Charsets.UTF_8)
                    }
                } else {
                    mediaUrl = url
                    mediaContent = content
                }

                // Segment URLs resolve against the media playlist's directory, which can differ
                // from the master's.
                val mediaBaseUrl = mediaUrl.substringBeforeLast('/') + "/"

                segments = parseSegments(mediaContent, mediaBaseUrl)
                totalDuration = segments.fold(0.0) { sum, segment -> sum + segment.duration }
                true
            } catch (_: Exception) { false }
        }
    }

    /**
     * Parse variants from HLS master playlist.
     *
     * @param content The master playlist content
     * @param baseUrl Base URL for resolving relative URLs
     * @return List of parsed quality options with bandwidth, resolution, and URL
     */
    private fun parseVariants(content: String, baseUrl: String): List<QualityOption> {
        val parsedList = mutableListOf<QualityOption>()
        val lines = content.lines()
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            if (line.contains("#EXT-X-STREAM-INF:")) {
                val bandwidthMatch = Regex("BANDWIDTH=(\\d+)").find(line)
                if (bandwidthMatch != null) {
                    val bandwidth = bandwidthMatch.groupValues[1].toDouble()
                    val resolutionMatch = Regex("RESOLUTION=(\\d+x\\d+)").find(line)
                    val resolution = resolutionMatch?.let { match ->
                        val parts = match.groupValues[1].split("x")
                        // Example: "RESOLUTION=1280x720" gives "720p". With no resolution,
                        // BANDWIDTH=2500000 gives "2500kbps".
                        parts.getOrNull(1)?.plus("p") ?: "${(bandwidth / 1000).toInt()}kbps"
                    } ?: "${(bandwidth / 1000).toInt()}kbps"
                    // The variant URI is expected on the line right after the tag. A tag on the
                    // last line is dropped.
                    if (i + 1 < lines.size) {
                        val variantUrl = lines[i + 1].trim()
                        val fullUrl = resolveUrl(baseUrl, variantUrl)
                        parsedList.add(QualityOption(bandwidth, resolution, fullUrl))
                    }
                }
            }
            i++
        }
        // Remove duplicates by bandwidth
        val seenBandwidths = mutableSetOf<Double>()
        // Keeps the first variant seen for each bandwidth, then sorts them in ascending order.
        val uniqueVariants = parsedList.filter { seenBandwidths.add(it.bandwidth) }
        return uniqueVariants.sortedBy { variant -> variant.bandwidth }
    }
    
    /**
     * Parse segments from HLS media playlist.
     *
     * @param content The media playlist content
     * @param baseUrl Base URL for resolving relative segment URLs
     * @return List of parsed HLS segments with timing and encryption info
     */
    private fun parseSegments(content: String, baseUrl: String): List<HLSSegment> {
        val segmentList = mutableListOf<HLSSegment>()
        var iv: ByteArray? = null
        var encrypted = false
        var duration = 0.0
        var mediaIdx = 0
        var mediaSequence = 0L
        var baseTime = 0.0

        for (rawLine in content.lines()) {
            val line = rawLine.trim()

            when {
                // EXT-X-KEY attributes: encryption method and initialization vector
                line.startsWith("#EXT-X-KEY:") -> {
                    // Key state carries over to every later segment until the next key tag. A
                    // METHOD other than AES-128 clears encrypted. A tag without IV clears it, and
                    // each segment's media sequence number is used as its IV.
                    encrypted = line.contains("METHOD=AES-128")
                    val ivMatch = Regex("IV=0x([0-9a-fA-F]+)").find(line)
                    iv = if (ivMatch != null) hexToBytes(ivMatch.groupValues[1]) else null
                }

                line.startsWith("#EXT-X-MEDIA-SEQUENCE:") -> {
                    mediaSequence = line.substringAfter(":").trim().toLongOrNull() ?: 0L
                }

                // EXTINF: segment duration (e.g., "#EXTINF:4.004000,")
                line.startsWith("#EXTINF:") -> {
                    // A segment with no EXTINF of its own reuses the last duration parsed.
                    duration = line.substringAfter(":").substringBefore(",").toDoubleOrNull() ?: 0.0
                }

                // URL line: actual segment URL (non-empty, non-comment)
                line.isNotEmpty() && !line.startsWith("#") -> {
                    val segmentUrl = resolveUrl(baseUrl, line)
                    segmentList.add(HLSSegment(
                        index = mediaIdx,
                        url = segmentUrl,
                        duration = duration,
                        iv = iv?.clone() ?: if (encrypted) sequenceIv(mediaSequence + mediaIdx) else null,
                        isEncrypted = encrypted,
                        startTime = baseTime
                    ))
                    // startTime is the running total of earlier durations. Durations 4.0 and 4.0
                    // give starts of 0.0 and 4.0.
                    baseTime += duration
                    mediaIdx++
                }
            }
        }
        return segmentList
    }
    
    private fun sequenceIv(sequence: Long): ByteArray {
        val result = ByteArray(16)
        for (i in 0 until 8) result[15 - i] = (sequence ushr (8 * i)).toByte()
        return result
    }

    private fun resolveUrl(baseUrl: String, path: String): String = when {
        path.startsWith("http") -> path
        path.startsWith("//") -> "${URI(baseUrl).scheme}:$path"
        path.startsWith("/") -> URI(baseUrl).let { "${it.scheme}://${it.rawAuthority}$path" }
        else -> "$baseUrl$path"
    }

    /**
     * Convert hexadecimal string to byte array.
     *
     * @param hex Hexadecimal string (must have even length)
     * @return Byte array representation
     */
    private fun hexToBytes(hex: String): ByteArray {
        val result = ByteArray(hex.length / 2)
        for (byteIdx in result.indices) {
            // Example: "00ff" gives bytes 0 and -1. With an odd length, the last digit is ignored.
            result[byteIdx] = hex.substring(byteIdx * 2, byteIdx * 2 + 2).toInt(16).toByte()
        }
        return result
    }
    
    /**
     * Mark the downloader closed and close the HTTP client.
     */
    fun close() {
        closed = true
        // If no request was ever made, this creates the client only to close it.
        getClient().close()
    }
    
    /**
     * Fetch the bytes at a URL with a GET request using the Ktor client.
     *
     * @param url The URL to fetch
     * @return Byte array of the response body
     */
    private suspend fun fetchBytes(url: String): ByteArray {
        // Uses contains rather than endsWith, so a suffix followed by a query string still
        // matches.
        val isVariantPlaylist = VARIANT_SUFFIXES.any { suffix -> url.contains(suffix, ignoreCase = true) }
        val response = getClient().request(url) {
            method = HttpMethod.Get
            headers {
                applyHeaders(this@PlaylistDownloader.headers, skipUserHeaders = isVariantPlaylist)
            }
        }
        if (!response.status.isSuccess()) error("HTTP ${response.status}")
        return response.bodyAsBytes()
    }
    
    /**
     * Create Ktor HttpClient using OkHttp engine.
     *
     * @return Configured HttpClient instance
     */
    private fun createClient(): HttpClient {
        return HttpClient(OkHttp)
    }

}

package app.reels

object HlsPlaylistParser {
    data class Variant(
        val uri: String,
        val bandwidth: Long,
        val width: Int,
        val height: Int,
        val audio: String?,
    )

    data class Segment(val uri: String, val seconds: Double)

    data class Media(
        val init: String?,
        val segments: List<Segment>,
        val byteRanges: Boolean,
    )

    fun parseVariants(playlist: String): List<Variant> {
        val variants = mutableListOf<Variant>()
        var pending: Map<String, String>? = null
        for (rawLine in playlist.lineSequence()) {
            val line = rawLine.trim()
            when {
                line.startsWith("#EXT-X-STREAM-INF:") -> pending = parseAttributes(line)
                line.isNotEmpty() && !line.startsWith("#") -> {
                    val attrs = pending
                    if (attrs != null) {
                        // A missing or malformed RESOLUTION becomes 0x0, which never passes the
                        // cap in selectVariant.
                        val dims = attrs["RESOLUTION"]
                            ?.split('x', 'X')
                            ?.mapNotNull { it.toIntOrNull() }
                            ?.takeIf { it.size == 2 }
                            ?: listOf(0, 0)
                        variants += Variant(
                            uri = line,
                            bandwidth = attrs["BANDWIDTH"]?.toLongOrNull() ?: 0L,
                            width = dims[0],
                            height = dims[1],
                            audio = attrs["AUDIO"],
                        )
                    }
                    // Cleared after every URI, so a URI without its own STREAM-INF is skipped
                    // instead of reusing old attributes.
                    pending = null
                }
            }
        }
        return variants
    }

    /**
     * Picks the rendition for one player. Renditions whose shorter side exceeds
     * [maxHeight] are left out unless none remain. With a measured speed, takes the
     * best rendition whose bandwidth fits within 60% of it, else the one with the
     * lowest bandwidth; without one, the best rendition up to 480p, else the middle
     * of the ladder.
     */
    fun selectVariant(
        variants: List<Variant>,
        maxHeight: Int,
        measuredBitsPerSecond: Double,
    ): Variant {
        val capped = variants.filter { it.width > 0 && it.height > 0 && minOf(it.width, it.height) <= maxHeight }
        // An empty variants list throws below; otherwise dropping the cap always leaves a
        // candidate.
        val candidates = if (capped.isEmpty()) variants else capped
        // Ascending by pixel area, then bandwidth, so the last match below is the best quality.
        val byQuality = candidates.sortedWith(compareBy<Variant> {
            it.width.toLong() * it.height
        }.thenBy {
            it.bandwidth
        })

        // At 5,000,000 bps, only bandwidths up to 3,000,000 qualify; if none do, the cheapest
        // rendition is taken.
        return when {
            measuredBitsPerSecond <= 0 -> {
                // With no speed and no rendition at 480p or below, a three-rung ladder picks index
                // 1.
                byQuality.lastOrNull { it.width > 0 && minOf(it.width, it.height) <= 480 }
                    ?: byQuality[(byQuality.size - 1) / 2]
            }
            else ->
                byQuality.lastOrNull { it.bandwidth.toDouble() <= measuredBitsPerSecond * 0.6 }
                    ?: byQuality.minBy { it.bandwidth }
        }
    }

    /**
     * Rewrites a master playlist to keep only the STREAM-INF entry of [chosen];
     * I-frame stream entries are dropped and all other lines are kept as written.
     */
    fun pruneToVariant(
        playlist: String,
        chosen: Variant,
    ): String {
        val out = mutableListOf<String>()
        var pending: String? = null
        var kept = false
        for (rawLine in playlist.lineSequence()) {
            val line = rawLine.trim()
            when {
                // I-frame entries hold their URI inside the tag, so skipping this line removes the
                // whole entry.
                line.startsWith("#EXT-X-I-FRAME-STREAM-INF") -> Unit
                line.startsWith("#EXT-X-STREAM-INF:") -> pending = rawLine
                line.isNotEmpty() && !line.startsWith("#") && pending != null -> {
                    // Only the first matching URI is kept, so a repeated entry appears once.
                    if (!kept && line == chosen.uri) {
                        out += pending
                        out += rawLine
                        kept = true
                    }
                    pending = null
                }
                else -> out += rawLine
            }
        }
        return out.joinToString("\n")
    }

    /**
     * Resolves the rendition's audio group to the URI of its default entry (first
     * entry when none is marked default); null when the group has no entry with a URI.
     */
    fun selectAudioUri(
        playlist: String,
        audioGroup: String?,
    ): String? {
        if (audioGroup == null) return null
        val candidates = playlist.lineSequence()
            .map { it.trim() }
            .filter { it.startsWith("#EXT-X-MEDIA:") }
            .map { parseAttributes(it) }
            .filter { it["TYPE"] == "AUDIO" && it["GROUP-ID"] == audioGroup && !it["URI"].isNullOrBlank() }
            .toList()
        // DEFAULT=YES wins; otherwise the first matching entry in playlist order is used.
        val chosen = candidates.firstOrNull { it["DEFAULT"] == "YES" } ?: candidates.firstOrNull()
        return chosen?.get("URI")
    }

    /**
     * Parses a media playlist into its init section (first EXT-X-MAP URI), its
     * segments with their EXTINF durations, and whether byte ranges are used.
     * URIs are kept as written.
     */
    fun parseMediaPlaylist(playlist: String): Media {
        var init: String? = null
        var byteRanges = false
        var pending = 0.0
        val segments = mutableListOf<Segment>()
        for (rawLine in playlist.lineSequence()) {
            val line = rawLine.trim()
            when {
                line.startsWith("#EXT-X-MAP:") -> {
                    val attrs = parseAttributes(line)
                    if (init == null) init = attrs["URI"]
                    if (attrs["BYTERANGE"] != null) byteRanges = true
                }
                line.startsWith("#EXT-X-BYTERANGE") -> byteRanges = true
                // "#EXTINF:4.004,title" yields 4.004; an unparsable duration yields 0.0.
                line.startsWith("#EXTINF:") ->
                    pending = line.substringAfter(':').substringBefore(',').toDoubleOrNull() ?: 0.0
                line.isNotEmpty() && !line.startsWith("#") -> {
                    segments += Segment(line, pending)
                    // Reset so a segment lacking its own EXTINF gets 0.0 rather than the previous
                    // duration.
                    pending = 0.0
                }
            }
        }
        return Media(init, segments, byteRanges)
    }

    // KEY=value pairs of an EXT-X tag attribute list; quoted values may contain commas.
    private val attributePattern = Regex("""([A-Z0-9-]+)=("[^"]*"|[^,]*)""")

    private fun parseAttributes(line: String): Map<String, String> {
        val attrs = mutableMapOf<String, String>()
        for (match in attributePattern.findAll(line.substringAfter(':'))) {
            // Surrounding quotes are stripped, and a repeated key keeps its last value.
            attrs[match.groupValues[1]] = match.groupValues[2].trim('"')
        }
        return attrs
    }
}

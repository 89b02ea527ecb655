package playerevent

object PlayerUrlParser {
    /**
     * Regular expression pattern for extracting parts of an ytplayer URL.
     *
     * This pattern captures three groups:
     * 1. The identifier for the type of update
     * 2. The full query part (e.g. ?data=1)
     * 3. The actual data value (e.g. 1)
     */
    private val URL_PATTERN = Regex("ytplayer://([A-z]+)(\\?data=([A-z\\d._-]+))*")

    fun parse(input: String?): PlayerEvent? =
        (input ?: "")
            .let {
                // The whole string must match. Null input becomes "", which never matches, so the
                // result is null.
                URL_PATTERN.matchEntire(it)
            }?.let { match ->
                val type = EventType.EventTypeParser.parse(match.groupValues[1])
                // This is empty when no data part is present. If the data part repeats, the last
                // occurrence is kept.
                val data = match.groupValues[3]
                PlayerEvent.create(type, data)
            }
}

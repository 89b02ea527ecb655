package app.utils

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Date helpers for the screens' labels. */
object DateTimeUtils {

    /**
     * Formats an ISO-8601 date-time ("2025-03-01T10:00:00Z" or with an offset) in this machine's
     * time zone with [pattern]; text that is not such a date comes back unchanged.
     */
    fun formatDate(date: String, pattern: String): String {
        val instant = runCatching { Instant.parse(date) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(date).toInstant() }.getOrNull()
            ?: return date
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).withZone(ZoneId.systemDefault()).format(instant)
    }

    /** Epoch milliseconds of an ISO-8601 date-time, or null. */
    fun toMillis(date: String?): Long? {
        if (date == null) return null
        return runCatching { Instant.parse(date).toEpochMilli() }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(date).toInstant().toEpochMilli() }.getOrNull()
    }
}

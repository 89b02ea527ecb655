package app.utils

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** [DateTimeUtils.formatDate] for times that may come without an offset. */
object DateUtils {

    /**
     * A date-time without an offset is read as UTC when [isUtc], else as this machine's time;
     * one with an offset (or "Z") is read as written. Shown in this machine's time zone.
     */
    fun formatDate(date: String, pattern: String, isUtc: Boolean): String {
        val local = runCatching { LocalDateTime.parse(date) }.getOrNull()
            ?: return DateTimeUtils.formatDate(date, pattern)
        val instant = local.atZone(if (isUtc) ZoneOffset.UTC else ZoneId.systemDefault()).toInstant()
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).withZone(ZoneId.systemDefault()).format(instant)
    }
}

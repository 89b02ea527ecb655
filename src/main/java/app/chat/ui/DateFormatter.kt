package app.chat.ui

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration

/**
 * Local-timezone date/time formatting.
 * Calendar components are always shown in the local zone; callers pass only the
 * instant. "Today"/"Yesterday" are computed against the current local date.
 */
object DateFormatter {
    /**
     * A getter, not a stored value, so the zone is looked up again on every use.
     */
    private val defaultZone get() = TimeZone.currentSystemDefault()

    private val MONTH_NAMES =
        listOf(
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec",
        )

    /**
     * Indexed by an enum ordinal, so this order must match that enum's order, starting at Monday.
     */
    private val DAY_NAMES =
        listOf(
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday",
            "Sunday",
        )

    /**
     * Unlike parseInstant, this keeps the Instant without applying a zone, so minute differences
     * do not depend on the local zone.
     */
    private fun parseInstantRaw(instant: String): Instant? =
        try { Instant.parse(instant) } catch (_: Throwable) { null }

    fun parseInstant(instant: String?): LocalDateTime? {
        if (instant == null) return null
        return try {
            Instant.parse(instant).toLocalDateTime(defaultZone)
        } catch (_: Throwable) {
            null
        }
    }

    fun parseDate(instant: String?): LocalDate? = parseInstant(instant)?.date

    private fun today(): LocalDate =
        Clock.System.now().toLocalDateTime(defaultZone).date

    private fun yesterday(): LocalDate =
        Clock.System.now().minus(1.toDuration(DurationUnit.DAYS)).toLocalDateTime(defaultZone).date

    /** "9:05 AM" (12-hour, no leading zero) of an instant in the local zone. */
    fun formatTime(instant: String?): String {
        val dt = parseInstant(instant) ?: return ""
        val h = dt.hour
        // Hour 0 shows as 12 AM and hour 12 as 12 PM; for example, 13 gives 1 PM.
        val display = (h % 12).let { if (it == 0) 12 else it }
        return "$display:${dt.minute.toString().padStart(2, '0')} ${if (dt.hour < 12) "AM" else "PM"}"
    }

    /**
     * Day label: relative names for today/yesterday,
     * otherwise short weekday + day + month (+ year if not the current one).
     */
    fun formatDayLabel(date: LocalDate): String =
        when {
            // today() is recomputed on every call, so the label changes once the local date rolls
            // over.
            date == today() -> "Today"
            date == yesterday() -> "Yesterday"
            else -> "${DAY_NAMES[date.dayOfWeek.ordinal].take(3)}, ${date.day} ${MONTH_NAMES[date.month.ordinal]}" +
                if (date.year != today().year) " ${date.year}" else ""
        }

    private fun formatDate(date: LocalDate): String =
        "${DAY_NAMES[date.dayOfWeek.ordinal].take(3)}, ${date.day} ${MONTH_NAMES[date.month.ordinal]}" +
            if (date.year != today().year) " ${date.year}" else ""

    /** Date + time, relative when it's today or tomorrow. */
    fun formatRelativeDay(instant: String?): String {
        val dt = parseInstant(instant) ?: return ""
        val datePart =
            when (dt.date.toEpochDays() - today().toEpochDays()) {
                0L -> "Today"
                1L -> "Tomorrow"
                else -> "${DAY_NAMES[dt.date.dayOfWeek.ordinal].take(3)}, ${dt.date.day} ${MONTH_NAMES[dt.date.month.ordinal]}"
            }
        return "$datePart ${formatTime(instant)}"
    }

    /**
     * Time range with elision:
     *  - same day:    "Mon, 4 Oct · 2:00 PM – 3:30 PM"
     *  - multi-day:   "Mon, 4 Oct 2:00 PM – Wed, 6 Oct 11:00 AM" (no middle bar)
     *  - open-ended:  "Mon, 4 Oct · 2:00 PM" when no end instant is given
     */
    fun formatRange(
        startInstant: String,
        endInstant: String?,
    ): String {
        val start = parseInstant(startInstant) ?: return ""
        val startDate = start.date
        val startStr = formatDate(startDate)
        // An end that fails to parse is treated like a missing one and gives the open-ended form.
        val end = endInstant?.let { parseInstant(it) }
        if (end == null) {
            // open-ended: show just the start instant
            return "$startStr · ${formatTime(startInstant)}"
        }
        val endDate = end.date
        val endStr = formatDate(endDate)
        // Only the dates are compared, so a range crossing midnight uses the multi-day form even
        // if it is short.
        return if (endDate == startDate) {
            "$startStr · ${formatTime(startInstant)} – ${formatTime(endInstant)}"
        } else {
            "$startStr ${formatTime(startInstant)} – $endStr ${formatTime(endInstant)}"
        }
    }

    /**
     * Day and time of an instant: "today at 9:05 AM", "yesterday at 9:05 AM",
     * or "Mon, 4 Oct at 9:05 AM".
     */
    fun formatRelativeTime(instant: String?): String {
        val dt = parseInstant(instant) ?: return ""
        val date = dt.date
        val datePart =
            when (today().toEpochDays() - date.toEpochDays()) {
                0L -> "today"
                1L -> "yesterday"
                else -> "${DAY_NAMES[date.dayOfWeek.ordinal].take(3)}, ${date.day} ${MONTH_NAMES[date.month.ordinal]}"
            }
        return "$datePart at ${formatTime(instant)}"
    }

    /** Upper-case month abbreviation + day from an ISO instant. */
    fun monthAndDay(instant: String?): Pair<String, String> {
        val dt = parseInstant(instant)
        return if (dt != null) {
            Pair(MONTH_NAMES[dt.month.ordinal].uppercase(), dt.day.toString())
        } else {
            Pair("", "")
        }
    }

    /** True if an (optional) ISO instant is in the past; null instants count as not past. */
    fun isPast(instant: String?): Boolean {
        if (instant == null) return false
        return try {
            // A string that fails to parse counts as not past.
            Instant.parse(instant) < Clock.System.now()
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Short date for conversation lists: "9:05 AM" if today, "Yesterday" if yesterday,
     * short weekday "Wed" if within the last week, otherwise "12 Oct", or "12/10/24" for a prior year.
     * Empty for a null/unparseable instant.
     */
    fun formatShortDate(instant: String?): String {
        val dt = parseInstant(instant) ?: return ""
        val date = dt.date
        val t = today()
        return when {
            date == t -> formatTime(instant)
            date == yesterday() -> "Yesterday"
            else -> {
                val diff = t.toEpochDays() - date.toEpochDays()
                // Dates after today give a negative diff and skip to the month or numeric format.
                if (diff in 2L..6L) {
                    DAY_NAMES[date.dayOfWeek.ordinal].take(3)
                } else if (date.year == t.year) {
                    // 12 Oct
                    "${date.day} ${MONTH_NAMES[date.month.ordinal]}"
                } else {
                    // 12/10/24
                    "${date.day}/${date.month.ordinal + 1}/${date.year % 100}"
                }
            }
        }
    }

    /** Minutes since an instant (Long.MAX_VALUE if null/unparseable). */
    fun minutesSince(instant: String?): Long {
        val t = if (instant != null) parseInstantRaw(instant) else null
        // An instant in the future gives a negative count.
        return t?.let { (Clock.System.now() - it).inWholeMinutes } ?: Long.MAX_VALUE
    }

    /** Minutes between two instants (Long.MAX_VALUE if either is missing/unparseable). */
    fun minutesBetween(a: String?, b: String?): Long {
        val ta = if (a != null) parseInstantRaw(a) else null
        val tb = if (b != null) parseInstantRaw(b) else null
        if (ta == null || tb == null) return Long.MAX_VALUE
        // The difference is absolute, so the order of the arguments does not matter.
        return (ta - tb).absoluteValue.inWholeMinutes
    }
}

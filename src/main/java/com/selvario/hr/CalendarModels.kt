package com.selvario.hr

import kotlinx.serialization.Serializable
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/** The institute's calendar settings; [months] are the BS month names the office uses. */
@Serializable
data class CalConfig(
    val enabled: Boolean = false,
    val showBs: Boolean = false,
    val mode: String = "ad",
    val months: List<String> = emptyList(),
    val firstWeekday: Int = 0,
    val showRange: Boolean = false,
    val hasSomething: Boolean = false,
    val bareBikramForced: Boolean? = null,
) {
    fun months(): List<String> = months
}

@Serializable
data class BsDate(val year: Int = 0, val month: Int = 0, val day: Int = 0)

/** One calendar entry (a holiday, an exam, an event) on a day. */
@Serializable
data class CalEntry(
    val id: String,
    val title: String = "",
    val kind: String = "",
    val start: String = "",
    val end: String = "",
    val allDay: Boolean = true,
    val description: String = "",
    val from: String = "",
    val to: String = "",
    val fromTime: String = "",
    val toTime: String = "",
    val halfDay: Boolean = false,
    val note: String = "",
)

/** A line of a teaching plan that falls on a day. */
@Serializable
data class PlanLine(
    val id: String,
    val date: String = "",
    val start: String = "",
    val end: String = "",
    val label: String = "",
    val note: String = "",
    val tint: String = "",
    val isPlanned: Boolean = true,
    val planId: String = "",
    val planName: String = "",
    val isMine: Boolean = false,
)

/** One day: its kind (null on an ordinary day), the BS date, entries and plan lines. */
@Serializable
data class CalDay(
    val date: String,
    val kind: String? = null,
    val isWorkday: Boolean = true,
    val isOff: Boolean = false,
    val bsDate: BsDate? = null,
    val label: String = "",
    val note: String = "",
    val entries: List<CalEntry> = emptyList(),
    val lines: List<PlanLine> = emptyList(),
) {
    val dayKey: String get() = date
    val id: String get() = date
}

@Serializable
data class CalDays(val today: String = "", val days: List<CalDay> = emptyList())

/** Today's summary for the home card; [bsDate] is already written out. */
@Serializable
data class CalToday(val date: String = "", val bsDate: String = "", val day: CalDay? = null)

/** A teaching plan that changed since the user last saw it. */
@Serializable
data class PlanInfo(val id: String, val title: String = "") {
    fun id(): String = id
}

@Serializable
data class PlanView(
    val id: String = "",
    val name: String = "",
    val start: String = "",
    val end: String = "",
    val startText: String = "",
    val endText: String = "",
    val subtitle: String = "",
    val updated: String = "",
    val timezone: Boolean = false,
    val zone: String? = null,
    val viewerZone: String? = null,
    val days: List<CalDay> = emptyList(),
)

/** What the calendar screen shows: the days read for the chosen range, keyed by date. */
data class CalendarLoadState(
    val days: Map<String, CalDay> = emptyMap(),
    val today: String = "",
    val title: String = "",
    val loading: Boolean = false,
    val failed: Boolean = false,
    val stale: Boolean = false,
    val message: String? = null,
) {
    fun isLoading(): Boolean = loading
    fun monthTitle(): String = title
}

/** A loaded value with its loading and failure flags; a failed reload keeps [data]. */
data class CalLoad<T>(val data: T? = null, val loading: Boolean = false, val failed: Boolean = false, val error: String? = null) {
    /** Shown data that the latest read could not renew. */
    val stale: Boolean get() = failed && data != null
}

/** Who reads the calendar. */
data class CalendarSession(val userId: String = "")

/** A month on screen, in AD; [title] names it, [subtitle] gives the BS months it spans. */
data class DateWindow(val month: YearMonth, val title: String, val subtitle: String = "") {
    val start: String get() = month.atDay(1).toString()
    val end: String get() = month.atEndOfMonth().toString()
    fun dateKey(): String = start

    companion object {
        private val titleFormat = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)

        /** The window of the month holding [day] ("yyyy-MM-dd" or "yyyy-MM"). */
        fun of(day: String, subtitle: String = ""): DateWindow? = runCatching {
            val month = YearMonth.parse(day.take(7))
            DateWindow(month, month.format(titleFormat), subtitle)
        }.getOrNull()

        /** The month's dates in rows of seven from [firstWeekday] (0 Sunday); null pads the rows. */
        fun weeks(window: DateWindow, firstWeekday: Int): List<List<String?>> {
            val first = window.month.atDay(1)
            val lead = ((first.dayOfWeek.value % 7) - firstWeekday + 7) % 7
            val cells = List<String?>(lead) { null } + (1..window.month.lengthOfMonth()).map { window.month.atDay(it).toString() }
            return cells.chunked(7).map { it + List(7 - it.size) { null } }
        }

        fun weekdayName(weekday: Int): String =
            DayOfWeek.of(if (weekday % 7 == 0) 7 else weekday % 7).getDisplayName(TextStyle.SHORT, Locale.US)

        /** "Wednesday, 17 December" */
        fun dayTitle(day: String): String = runCatching {
            LocalDate.parse(day).format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.US))
        }.getOrDefault(day)

        fun defaultMonths(): List<String> = listOf(
            "Baisakh", "Jestha", "Asar", "Shrawan", "Bhadra", "Asoj",
            "Kartik", "Mangsir", "Poush", "Magh", "Falgun", "Chaitra",
        )

        /** [day] moved by [days] days. */
        fun formatDate(day: String, days: Int): String = addDays(day, days)
    }
}

/** [day] moved by [n] days; text that is not a date stays as it is. */
fun addDays(day: String, n: Int): String = runCatching { LocalDate.parse(day).plusDays(n.toLong()).toString() }.getOrDefault(day)

/** The first day of the week holding [day], the week starting on [firstWeekday] (0 Sunday). */
fun formatDay(day: String, firstWeekday: Int): String = runCatching {
    val d = LocalDate.parse(day)
    d.minusDays((((d.dayOfWeek.value % 7) - firstWeekday + 7) % 7).toLong()).toString()
}.getOrDefault(day)

/** "14 – 20 Dec 2026" */
fun formatRange(from: String, to: String): String = CalendarFormatter.dateRange(from, to)

private fun time(text: String): String = runCatching {
    LocalTime.parse(text).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US))
}.getOrDefault(text)

/** Texts of the calendar screens. */
object DateFmt {
    /** The day's banner: its label, or a holiday or day off named; blank on an ordinary day. */
    fun headerText(day: CalDay): String = when {
        day.label.isNotBlank() -> day.label
        day.kind == "holiday" -> "Holiday"
        !day.isWorkday -> "Day off"
        else -> ""
    }

    /** The time span of an entry or line: "9:00 AM to 10:00 AM", "All day" without times. */
    fun range(start: String, end: String): String = when {
        start.isBlank() -> "All day"
        end.isBlank() || end == start -> time(start)
        else -> "${time(start)} to ${time(end)}"
    }
}

/** The summary of today for the home card. */
object CalText {
    fun formatDate(day: String): String = CalendarFormatter.formatDate(day)

    fun summaryParts(t: CalToday): List<String> {
        val day = t.day ?: return emptyList()
        return listOfNotNull(
            DateFmt.headerText(day).ifBlank { null },
            day.entries.firstOrNull()?.title,
            day.lines.size.takeIf { it > 0 }?.let { if (it == 1) "1 class planned" else "$it classes planned" },
        )
    }
}

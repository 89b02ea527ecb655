package com.selvario.attendance

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Texts of the attendance screens. */
object AttendanceFormats {

    /** 0.934 as "93%". */
    fun rate(rate: Double): String = "${Math.round(rate * 100)}%"

    /** A punch time ("2026-12-16T03:15:00Z") as "9:00 AM" in [zone] (the device's when blank); blank when none. */
    fun format(time: String?, zone: String?): String {
        if (time.isNullOrBlank()) return ""
        return runCatching {
            val id = if (zone.isNullOrBlank()) ZoneId.systemDefault() else ZoneId.of(zone)
            Instant.parse(time).atZone(id).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US))
        }.getOrDefault(time)
    }

    /** "present" as "Present"; blank as "Not marked". */
    fun statusLabel(status: String?): String =
        status?.takeIf { it.isNotBlank() }?.replaceFirstChar { it.uppercase() } ?: "Not marked"

    /** The button of a class-attendance notification. */
    fun actionLabel(): String = "Open attendance"
    /** "2026-12-16" as "Wed, 16 Dec"; with [year] "Wed, 16 Dec 2026". */
    fun formatDate(date: String?, year: Boolean = false): String = date?.let {
        runCatching { java.time.LocalDate.parse(it).format(DateTimeFormatter.ofPattern(if (year) "EEE, d MMM yyyy" else "EEE, d MMM", Locale.US)) }.getOrDefault(it)
    } ?: ""

    fun shiftDays(date: String, days: Int): String = java.time.LocalDate.parse(date).plusDays(days.toLong()).toString()

    /** "07:00", "08:00" as "7:00 AM – 8:00 AM"; [period] follows when given. */
    fun formatTimeRange(start: String, end: String, period: String = ""): String {
        fun t(v: String) = runCatching { java.time.LocalTime.parse(v).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)) }.getOrDefault(v)
        val range = listOf(start, end).filter { it.isNotBlank() }.joinToString(" \u2013 ") { t(it) }
        return listOf(range, period).filter { it.isNotBlank() }.joinToString(" ")
    }

    fun formatKind(kind: String): String = kind.replaceFirstChar { it.uppercase() }

    /** "482113" as "482 113". */
    fun formatCode(code: String): String = if (code.length == 6) code.take(3) + " " + code.drop(3) else code

    val SessionFormatter: com.selvario.attendance.SessionFormatter get() = com.selvario.attendance.SessionFormatter
}

/** Lines of a class. */
object SessionFormatter {
    fun modeLabel(mode: String): String = if (mode == "code") "Door code" else "Roll call"

    fun modeText(mode: String): String = modeLabel(mode)

    fun timeText(day: String, start: String, end: String): String = AttendanceFormats.formatTimeRange(start, end)

    fun scheduleLine(start: String, end: String, date: String): String =
        listOf(AttendanceFormats.formatDate(date), AttendanceFormats.formatTimeRange(start, end)).filter { it.isNotBlank() }.joinToString(" \u00b7 ")
}

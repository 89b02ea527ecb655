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
}

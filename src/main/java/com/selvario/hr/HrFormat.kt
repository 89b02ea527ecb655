package com.selvario.hr

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Dates as the staff screens show them. */
object CalendarFormatter {

    /** "2025-11-28" as "28 Nov 2025"; text that is not a date is shown as it is. */
    fun formatDate(day: String): String =
        runCatching { LocalDate.parse(day.take(10)).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US)) }
            .getOrDefault(day)

    /** The button of an HR or calendar notification, by its type; with an id it opens that one entry. */
    fun actionLabel(type: String?, id: String?): String = when (type) {
        "calendar", "calendar_plan" -> "Open calendar"
        "hr_documents" -> "View documents"
        "hr_approval" -> if (id.isNullOrBlank()) "Open approvals" else "Review request"
        else -> "Open HR"
    }
}

object HrFormat {

    /** When something was sent, in the zone [zone] (the device's when blank); blank when unknown. */
    fun sentText(sentAt: String, zone: String): String {
        if (sentAt.isBlank()) return ""
        return runCatching {
            val id = if (zone.isBlank()) ZoneId.systemDefault() else ZoneId.of(zone)
            Instant.parse(sentAt).atZone(id).format(DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a", Locale.US))
        }.getOrDefault(sentAt)
    }
}

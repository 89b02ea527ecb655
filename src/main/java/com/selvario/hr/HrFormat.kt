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
    fun actionLabel(type: String?, id: String? = null): String = when (type) {
        "calendar", "calendar_plan" -> "Open calendar"
        "hr_documents" -> "View documents"
        "hr_approval" -> if (id.isNullOrBlank()) "Open approvals" else "Review request"
        // A step of a request's trail.
        "asked" -> "Asked"
        "approved" -> "Approved"
        "rejected" -> "Not approved"
        "withdrawn" -> "Taken back"
        else -> "Open HR"
    }

    /** "some_value" as "Some value"; blank stays blank. */
    fun humanize(value: String): String = value.replace('_', ' ').trim().replaceFirstChar { it.uppercase() }

    /** What a profile change did, a line each: the fields saved at once (by their [labels]), then the request. */
    fun describeChanges(answer: HrChangeAnswer, labels: Map<String, String>): List<String> =
        answer.applied.map { "${labels[it] ?: humanize(it)}: saved" } +
            listOfNotNull(answer.request?.let { "Waiting for approval: ${it.details.ifBlank { it.title }}" })

    /** A role key of the staff list as its label. */
    fun roleLabel(role: String): String = humanize(role).ifBlank { "Staff" }

    /** "28 Nov 2025", with the time when [withDetail] and known; blank for no date. */
    fun joinedLabel(date: String, time: String, withDetail: Boolean): String =
        if (date.isBlank()) "" else formatDate(date) + if (withDetail && time.isNotBlank()) ", $time" else ""

    fun stageLabel(stage: String): String = humanize(stage).ifBlank { "Working" }

    /** A date as formatDate gives it; blank for none. */
    fun dateLabel(day: String): String = if (day.isBlank()) "" else formatDate(day)

    fun workplaceLabel(workplace: String): String = humanize(workplace)

    /** A number with all but its last four characters hidden; "Not added" for none. */
    fun maskedLabel(number: String): String =
        if (number.isBlank()) "Not added" else "\u2022".repeat(4) + " " + number.takeLast(4)

    /** When a step of a trail happened; [fallback] when the time is unknown. */
    fun timeLabel(time: String, fallback: String): String = if (time.isBlank()) fallback else HrFormat.sentText(time, "")

    /** The request lists' dates and state labels. */
    object DateFormatter {
        /** A request's state as its chip says it. */
        fun formatRequestLabel(request: HrRequest): String = when (request.state) {
            "pending" -> "Waiting"
            "approved" -> "Approved"
            "rejected" -> "Not approved"
            "cancelled" -> "Taken back"
            else -> humanize(request.state)
        }

        fun chipText(request: HrRequest): String = formatRequestLabel(request)

        /** A choice of the change form ("female", "single") as its chip says it. */
        fun label(choice: String): String = humanize(choice)

        /** A document's state line; [active] adds that the office is told before it expires. */
        fun formatStatus(document: HrDocument, active: Boolean): String = when (document.status) {
            "expired" -> "Expired"
            "soon" -> if (active) "Expires soon: the office is told" else "Expires soon"
            "fresh" -> "Valid"
            else -> humanize(document.status)
        }

        /** A document's file type as its chip says it; blank when unknown. */
        fun formatDetail(document: HrDocument): String = when {
            document.mimeType == "application/pdf" -> "PDF"
            document.mimeType.startsWith("image/") -> "Photo"
            else -> ""
        }

        /** A time in zone [tz] (the device's when null); null when it is not a time. */
        fun formatDateOrNull(time: String, tz: String?): String? =
            if (time.isBlank()) null else HrFormat.sentText(time, tz.orEmpty())

        fun formatDate(time: String, tz: String?): String = formatDateOrNull(time, tz).orEmpty()
    }

    fun parse(day: String): LocalDate? = runCatching { LocalDate.parse(day.take(10)) }.getOrNull()

    /** "Mon"; blank for no date. */
    fun weekdayLabel(day: LocalDate?): String = day?.format(DateTimeFormatter.ofPattern("EEE", Locale.US)) ?: ""

    fun dayOfMonth(day: String): String = parse(day)?.dayOfMonth?.toString() ?: day

    /** The month window [index] months from [fmt]; its BS subtitle, in [months], comes with its days. */
    fun shift(fmt: DateWindow, index: Int, @Suppress("UNUSED_PARAMETER") months: List<String>): DateWindow? =
        DateWindow.of(fmt.month.plusMonths(index.toLong()).toString())

    /** "9:00 AM–10:00 AM"; blank without a start. */
    fun timeRange(from: String, to: String): String {
        if (from.isBlank()) return ""
        val f = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
        fun t(x: String) = runCatching { java.time.LocalTime.parse(x).format(f) }.getOrDefault(x)
        return if (to.isBlank() || to == from) t(from) else "${t(from)}\u2013${t(to)}"
    }

    /** "14 Dec – 20 Dec 2026" */
    fun dateRange(from: String, to: String): String {
        val a = parse(from) ?: return from
        val b = parse(to) ?: return formatDate(from)
        return "${a.format(DateTimeFormatter.ofPattern("d MMM", Locale.US))} \u2013 ${formatDate(b.toString())}"
    }

    /** "Wed, 17 Dec" */
    fun dayLabel(day: String): String = parse(day)?.format(DateTimeFormatter.ofPattern("EEE, d MMM", Locale.US)) ?: day

    fun label(day: String): String = dayLabel(day)

    fun range(start: String, end: String): String = if (end.isBlank() || end == start) formatDate(start) else dateRange(start, end)

    /** A plan line's time and, when [withPlan], the plan it comes from. */
    fun schedule(line: PlanLine, withPlan: Boolean): String = listOfNotNull(
        timeRange(line.start, line.end).ifBlank { null },
        line.planName.takeIf { withPlan && it.isNotBlank() },
    ).joinToString(" \u00b7 ")

    /** How long before [now] [time] was: "3 days ago", "today"; blank when either is unknown. */
    fun relative(time: String, now: String): String {
        val a = parse(time) ?: return ""
        val b = parse(now) ?: return ""
        val days = java.time.temporal.ChronoUnit.DAYS.between(a, b)
        return when {
            days <= 0L -> "today"
            days == 1L -> "yesterday"
            else -> "$days days ago"
        }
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

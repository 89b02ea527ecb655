package com.selvario.staff

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Texts of the staff side. */
object StaffDates {

    /** The button of a staff notification: one staff member's page, or the staff list. */
    fun actionLabel(id: String?): String = if (id.isNullOrBlank()) "Open staff" else "View staff member"

    /** An ISO instant or yyyy-MM-dd day as epoch ms; null when blank or unreadable. */
    fun a(iso: String?): Long? {
        if (iso.isNullOrBlank()) return null
        return runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull()
            ?: runCatching { java.time.LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull()
    }

    /** [ms] moved by [offsetMinutes], so that [b] shows the day of that zone. */
    fun a(ms: Long, offsetMinutes: Int): Long = ms + offsetMinutes * 60_000L

    /** The day of [ms] as "12 Dec 2026". */
    fun b(ms: Long): String = DAY.format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC))

    /** The kind of a money line, [fallback] when it has none: "Sale", "Refund". */
    fun a(kind: String?, fallback: String): String = (kind ?: fallback).replaceFirstChar { it.uppercase() }

    /** An amount with its currency; [compact] drops the paisa of whole amounts. */
    fun a(amount: Double, currency: String, compact: Boolean): String {
        val text = if (compact && amount % 1.0 == 0.0) String.format(Locale.US, "%,d", amount.toLong())
        else String.format(Locale.US, "%,.2f", amount)
        return "$currency $text"
    }

    fun relativeTime(iso: String?, now: Long): String = ago(iso, now)

    fun since(iso: String?, now: Long): String = ago(iso, now)

    /** "1 student", "3 students". */
    fun label(count: Int, noun: String): String = "$count $noun" + if (count == 1) "" else "s"

    fun format(count: Int, noun: String): String = label(count, noun)

    fun formatAmount(value: Double): String = score(value)

    private val DAY = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US)
}

/*
 * Turns pay rows and payslips into display text: months, date spans, amounts and statuses.
 * monthLabel and day try to parse ISO dates and fall back to the text they were given, so
 * malformed input shows as it is instead of throwing. Both date patterns use Locale.ENGLISH.
 */
package com.selvario.payroll

import java.text.DecimalFormat
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Texts of the pay screens. */
object PayFormatter {

    private val dayFormat = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)
    private val monthFormat = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)

    /** "Payslip of March 2025" from the row's month (yyyy-MM), else its period. */
    fun title(row: PaySlipRow): String = "Payslip of " + monthLabel(row.month, row.payPeriod)

    fun slipTitle(slip: PaySlip): String = "Payslip of " + monthLabel(slip.month, slip.payPeriod)

    /**
     * Parses month as yyyy-MM, so "2025-03" gives "March 2025". If that fails, for null or any
     * other form, it uses a non-blank fallback, then month itself, and an empty string when month
     * is null.
     */
    fun monthLabel(month: String?, fallback: String? = null): String =
        runCatching { YearMonth.parse(month).format(monthFormat) }.getOrNull()
            ?: fallback?.takeIf { it.isNotBlank() } ?: month.orEmpty()

    /** "1 Mar 2025 – 31 Mar 2025 · paid 2 Apr 2025", with the name when it is given. */
    fun subtitle(start: String?, end: String?, posting: String?, period: String?, employeeName: String?): String {
        // Keeps only the dates that are present, so start "2025-03-01" with end null gives "1 Mar
        // 2025". When neither date is given, the period stands in.
        val span = listOfNotNull(day(start), day(end)).joinToString(" – ").ifBlank { period.orEmpty() }
        // Blank parts are dropped before joining, so a missing posting date leaves no stray
        // separator.
        return listOfNotNull(
            span.takeIf { it.isNotBlank() },
            day(posting)?.let { "posted $it" },
            employeeName?.takeIf { it.isNotBlank() },
        ).joinToString(" · ")
    }

    /** The net pay or its range, e.g. "42,000" or "40,000 – 42,000". */
    fun range(start: Double, end: Double): String =
        if (start == end || end == 0.0) amount(start) else amount(start) + " – " + amount(end)

    /**
     * Groups thousands and keeps at most two decimals, so 42000.5 gives "42,000.5". The separators
     * follow the device's default locale.
     */
    fun amount(value: Double): String = DecimalFormat("#,##0.##").format(value)

    fun money(value: Double, currency: String): String =
        if (currency.isBlank()) amount(value) else "$currency ${amount(value)}"

    /**
     * Compares the status lowercased. Any status not listed is shown with its first letter raised,
     * so "pending" gives "Pending".
     */
    fun statusLabel(status: String?): String = when (status?.lowercase()) {
        "paid" -> "Paid"
        "approved", "submitted" -> "Approved"
        "draft" -> "Being prepared"
        "cancelled" -> "Cancelled"
        "open", "running" -> "Running"
        "closed", "repaid" -> "Repaid"
        null, "" -> ""
        else -> status.replaceFirstChar { it.uppercase() }
    }

    /**
     * Parses only the first ten characters as an ISO date, so "2025-04-02T10:00:00Z" gives "2 Apr
     * 2025". Text that does not parse is returned as it is, and null or blank gives null.
     */
    fun day(text: String?): String? =
        text?.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it.take(10)).format(dayFormat) }.getOrDefault(it) }

    /** The button of a payroll notification. */
    fun actionLabel(id: String?): String = if (id.isNullOrBlank()) "Go to my pay" else "See payslip"
}

package com.selvario.accounts

import java.text.NumberFormat
import java.util.Locale

/** Text for amounts and claim states. Amounts are whole units of the currency. */
object AccFormat {

    fun money(amount: Long, currency: String): String {
        val digits = NumberFormat.getIntegerInstance(Locale.US).format(amount)
        return if (currency.isBlank()) digits else "$currency $digits"
    }

    fun statusLabel(status: String): String = when (status) {
        "waiting" -> "Waiting for approval"
        "approved" -> "Approved"
        "rejected" -> "Not approved"
        "paid" -> "Paid back"
        "draft" -> "Not sent"
        "cancelled" -> "Taken back"
        else -> status.replaceFirstChar { it.uppercase() }
    }

    /** The line under the status when the bill was paid in another currency, else blank. */
    fun spentLine(spentAmount: Long, spentCurrency: String, baseCurrency: String): String =
        if (spentCurrency.isBlank() || spentCurrency == baseCurrency || spentAmount <= 0L) ""
        else "Paid as ${money(spentAmount, spentCurrency)}"

    /** What an approver is asked. */
    fun decisionHint(claim: AccClaim): String =
        if (claim.canDecide) "${claim.enteredBy.ifBlank { "Someone" }} asks you to approve this." else ""

    /** The typed amount: digits only; anything else keeps the amount as it was. */
    fun cleanAmount(current: String, typed: String): String =
        if (typed.all { it.isDigit() } && typed.length <= 9) typed else current

    fun parseAmount(text: String): Long = text.trim().toLongOrNull() ?: 0L
}

object MoneyFormatter {
    fun format(amount: Long, currency: String): String = AccFormat.money(amount, currency)
}

/** Labels the claim rows and the sent-claim note use. */
object ClaimValidator {

    fun label(kind: String, amount: Long): String =
        (if (kind == "entry") "An expense of " else "A claim of ") + AccFormat.money(amount, "")

    fun formatAmount(amount: Long, currency: String): String = if (amount <= 0L) "" else AccFormat.money(amount, currency)

    fun statusLabel(status: String): String = AccFormat.statusLabel(status)

    /** The line under the staff home card's title. */
    fun staffCardStatus(status: AccStatus, drafts: Int, newest: AccClaimRow?): String = when {
        drafts == 1 -> "1 claim is not sent yet"
        drafts > 1 -> "$drafts claims are not sent yet"
        newest != null -> "Last: ${newest.chargeType.ifBlank { "Expense" }}, ${formatAmount(newest.amount, newest.currency)}"
        status.canSubmit -> "Claim what you paid for the institute"
        else -> "Expenses other people ask you to approve"
    }

    /** Under a claimant's name: what for and when. */
    fun staffSubtitle(row: AccClaimRow, uid: String): String =
        listOf(row.chargeType, row.date).filter { it.isNotBlank() }.joinToString(" · ")

    /** Under a claim of mine: when, and who entered it when it was not me. */
    fun claimSubtitle(createdAt: String, createdBy: String, uid: String): String =
        if (createdBy.isBlank() || createdBy == uid) createdAt else "$createdAt · entered by $createdBy"
}

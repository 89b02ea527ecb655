/*
 * Renders an expense claim's header and its optional fact rows, and turns claim form edits into
 * updated ClaimForm copies handed to an onChange callback. The header shows the amount, title,
 * status pill and spent line, then either a decision hint or who entered the claim, depending on
 * canDecide. Each emit function copies the form with one field changed and calls onChange once.
 * The remaining members are empty callbacks, a placeholder shown when the heads list fails to
 * load, and a key function for heads.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.accounts.AccClaim
import com.selvario.accounts.AccFormat
import com.selvario.accounts.AccHead
import com.selvario.accounts.AccStatus
import com.selvario.accounts.HeadsState
import com.selvario.hr.HrFormat
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import staff.ui.StaffInk
import staff.ui.amountTextStyle
import staff.ui.staffEmpty
import staff.ui.staffPill

// Part of the account view functions: claim header, claim facts, form callbacks and
// empty callbacks. Members used here and declared elsewhere in the file are called by name.

@Composable
internal fun claimHead(claim: AccClaim, baseCurrency: String, canDecide: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = AccFormat.money(claim.amount, claim.currency),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            style = amountTextStyle()
        )
        // ifBlank also treats a whitespace-only title as missing and shows "Expense" instead.
        Text(
            text = claim.title.ifBlank { "Expense" },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The pill's label and its tint both come from claim.status, so a new status value
            // needs handling in both AccFormat.statusLabel and accStateTint.
            staffPill(AccFormat.statusLabel(claim.status), accStateTint(claim.status))
            Text(
                text = AccFormat.spentLine(claim.spentAmount, claim.spentCurrency, baseCurrency),
                color = StaffInk.faint,
                fontSize = 12.sp
            )
        }

        // A deciding user sees the claim's hint line; everyone else sees who entered it.
        if (canDecide) {
            // takeIf drops a blank hint, so no empty Text row is drawn.
            AccFormat.decisionHint(claim)
                .takeIf { it.isNotBlank() }
                ?.let {
                    Text(
                        text = it,
                        color = StaffInk.soft,
                        fontSize = 13.sp
                    )
                }
        } else {
            // For example, isClaimed true with a blank enteredBy gives "Claimed by someone".
            val verb = if (claim.isClaimed) "Claimed" else "Entered"
            Text(
                text = verb + " by " + claim.enteredBy.ifBlank { "someone" },
                color = StaffInk.soft,
                fontSize = 13.sp
            )
        }
    }
}

/**
 * Accepts the form and ignores it, like the other empty handlers below.
 */
internal fun noOpStateCallback(form: ClaimForm) {}

internal fun noOpHandler() {}

@Composable
internal fun claimFacts(claim: AccClaim, baseCurrency: String) {
    Column {
        // Each row appears only when its value is non-blank or positive, so a claim with none of
        // them set renders an empty Column.
        if (claim.purpose.isNotBlank()) {
            factRow("What for", claim.purpose)
        }
        if (claim.vendor.isNotBlank()) {
            factRow("Bought from", claim.vendor)
        }
        if (claim.billNo.isNotBlank()) {
            factRow("Bill no.", claim.billNo)
        }
        // Zero and negative amounts are hidden; tax and withheld are formatted in the claim's own
        // currency, not baseCurrency.
        if (claim.tax > 0L) {
            factRow(
                "Tax in it", AccFormat.money(
                    claim.tax, claim.currency
                )
            )
        }
        if (claim.withheld > 0L) {
            factRow(
                "Held back", AccFormat.money(
                    claim.withheld, claim.currency
                )
            )
        }
        if (claim.number.isNotBlank()) {
            factRow("Number", claim.number)
        }
        // A blank result from sentText skips the row.
        HrFormat.sentText(claim.sentAt, baseCurrency)
            .takeIf { it.isNotBlank() }
            ?.let { factRow("Sent", it) }
        // No decider row while status is "waiting". "rejected" gives "Not approved by", and every
        // other status, including unknown ones, gives "Approved by".
        if (claim.decidedBy.isNotBlank() && claim.status != "waiting") {
            factRow(
                if (claim.status == "rejected") "Not approved by" else "Approved by",
                claim.decidedBy
            )
        }
    }
}

// The typed amount is cleaned against the current value before it is stored.
internal fun emitFieldUpdate(onChange: (ClaimForm) -> Unit, form: ClaimForm, text: String) {
    // copy keeps every other field; cleanAmount receives both the previous amount and the new
    // text.
    onChange(form.copy(amount = AccFormat.cleanAmount(form.amount, text)))
}

@Composable
internal fun amountPaidLabel(status: AccStatus) {
    // A currency of "EUR" gives "Amount you paid (EUR)"; a blank currency gives no suffix.
    val suffix = status.currency
        .takeIf { it.isNotBlank() }
        ?.let { " ($it)" }
        ?: ""
    Text("Amount you paid$suffix")
}

internal fun emitSecondaryUpdate(onChange: (ClaimForm) -> Unit, form: ClaimForm, text: String) {
    // The day text is stored as typed, with no parsing or checking.
    onChange(form.copy(day = text))
}

// Notes are capped at 500 characters.
internal fun emitTruncatedUpdate(onChange: (ClaimForm) -> Unit, form: ClaimForm, text: String) {
    // A 520-character paste keeps its first 500 characters; shorter text is stored unchanged.
    onChange(form.copy(note = text.take(500)))
}

internal fun emitClearedUpdate(onChange: (ClaimForm) -> Unit, form: ClaimForm) {
    // Setting photo to null removes it and leaves the other fields as they were.
    onChange(form.copy(photo = null))
}

internal fun noOpRetry() {
}

internal fun noOpDismiss() {
}

internal fun noOpSelect() {
}

internal fun noOpReset() {
}

private fun noOpHeadClick(head: AccHead) {
}

@Composable
private fun HeadsLoadError(state: HeadsState) {
    // The state's own error message is shown when present; otherwise the generic reconnect hint
    // appears.
    staffEmpty(
        Icons.Outlined.CloudOff,
        "The list could not be read",
        state.error ?: "Go back and try again when you are connected."
    )
}

/**
 * Heads that share an id get the same key.
 */
private fun headKey(head: AccHead): Any = head.id

/*
 * Builds the lazy-list content for the expense claims screens: a list of expense heads, a list of
 * claim rows, and the approval detail for one claim. Each builder receives the LazyListScope or
 * LazyItemScope explicitly, so it must be called from inside a lazy list's content block.
 * buildApprovalSections adds the approval items in a fixed order under fixed keys. The action
 * panel inside it reads ApprovalEditState to choose which messages, inputs and buttons appear.
 * Answers reach the caller only through onAnswer, with false for reject and true for approve.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.attendance.ui.TextBox
import com.selvario.accounts.AccClaim
import com.selvario.accounts.AccClaimRow
import com.selvario.accounts.AccHead
import com.selvario.accounts.AccountsStore.ApprovalEditState
import com.selvario.accounts.ClaimsState
import staff.ui.StaffCard
import staff.ui.StaffInk
import staff.ui.staffButton
import staff.ui.staffNote
import staff.ui.staffQuietButton
import staff.ui.staffSkelBox

private fun showHeadList(
    state: ClaimsState<List<AccHead>>,
    heads: List<AccHead>?,
    onPick: (AccHead) -> Unit,
    err: String,
    scope: LazyListScope,
) {
    // Branch order matters: a null list with an error gives one "failed" card, and a null list
    // without an error is still loading. For example, if heads is null and hasError() is true,
    // only the failure card is added and no placeholders appear.
    when {
        heads == null && state.hasError() ->
            scope.item("failed") {
                StaffCard {
                    staffNote("This page does not have the saved expense types for this site.", err = true)
                    staffNote("Expenses cannot be entered until they load.")
                }
            }
        heads == null ->
            scope.items(6) {
                Spacer(Modifier.height(2.dp))
                staffSkelBox(width = 90.dp, height = 12.dp, radius = 4.dp)
                staffSkelBox(width = 220.dp, height = 10.dp, radius = 4.dp)
            }
        heads.isEmpty() -> scope.item("none") { staffNote("No expense heads are set up. The office adds them on staff sites.") }
        else -> scope.items(heads, key = { it.id }) { headRow(it, it.id == err) { onPick(it) } }
    }
}

private fun ignoreFirst() = Unit

private fun ignoreSecond() = Unit

private fun ignoreThird() = Unit

private fun ignoreText2(q: String) = Unit

internal fun showClaimRowList(
    state: ClaimsState<List<AccClaimRow>>,
    claims: List<AccClaimRow>,
    err: String,
    onPick: (AccClaimRow) -> Unit,
    scope: LazyListScope,
) {
    // The stale notice and the empty notice are independent, so a stale empty list shows both
    // notes and no rows.
    if (state.isStale) {
        scope.item("stale") { staffNote("This list may be out of date.") }
    }
    if (claims.isEmpty()) {
        scope.item("none") { staffNote("Nothing is waiting for you right now.") }
    }
    // An empty list adds no rows here, so no guard is needed; every row is passed false for its
    // selected flag.
    scope.items(claims, key = { it.id }) {
        claimRowCard(it, err, false) { onPick(it) }
    }
}

private fun ignoreLabel(s: String) = Unit

private fun ignoreFlag(x: Boolean) = Unit

private fun ignoreFourth() = Unit

private fun ignoreFifth() = Unit

@Composable
private fun showApprovalActions(
    state: ApprovalEditState,
    panelProps: String?,
    claim: AccClaim,
    approvalNote: String,
    withNote: (String) -> Unit,
    onAnswer: (Boolean) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Done and error messages are each shown when non-null, so both can appear at once.
        state.doneMessage()?.let { staffNote(it, color = StaffInk.goodColor()) }
        state.errorMessage()?.let { staffNote(it, color = StaffInk.backColor()) }
        if (panelProps != null) {
            staffNote(panelProps)
        }
        // The reason is shown only when the status is exactly "rejected", the reason is not blank,
        // and no answer has just completed.
        if (claim.status == "rejected" && claim.rejectionReason.isNotBlank() && state.doneMessage() == null) {
            staffNote("The reason given: " + claim.rejectionReason)
        }
        // Once doneMessage() is non-null, the note box and both buttons are no longer composed, so
        // this panel offers no second answer.
        if (claim.canDecide && state.doneMessage() == null) {
            TextBox(
                label = "A note (needed when you do not approve)",
                value = approvalNote,
                onChange = withNote,
                maxLines = 2,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The reject and approve handlers are remembered per onAnswer.
                val askReject = remember(onAnswer) { { rejectAction(onAnswer) } }
                val askApprove = remember(onAnswer) { { approveAction(onAnswer) } }
                // With weights 1.3 and 1.0, the reject button takes about 57% of the row (1.3 /
                // 2.3) and approve the rest.
                staffQuietButton(
                    "Do not approve",
                    askReject,
                    Modifier.weight(1.3f),
                    color = StaffInk.backColor(),
                )
                // Only Approve is gated, by state.canApprove(); the reject button has no enabled
                // flag here.
                staffButton("Approve", askApprove, Modifier.weight(1.0f), enabled = state.canApprove())
            }
        }
    }
}

/**
 * Kept as a top-level value so the same content lambda is passed to the "nobill" item on every
 * build.
 */
private val noBillMessage: @Composable LazyItemScope.() -> Unit = {
    staffNote("What this person asks for (no bill was given). Say yes or no, with a reason if you say no.")
}

@Composable
private fun showApprovalHeader(
    claim: AccClaim,
    headText: String,
    scope: LazyItemScope,
) {
    // with(scope) makes the item scope the receiver while claimHead runs.
    with(scope) {
        claimHead(claim, headText, false)
    }
}

// Reject passes false, Approve passes true.
private fun rejectAction(onAnswer: (Boolean) -> Unit) = onAnswer(false)

private fun approveAction(onAnswer: (Boolean) -> Unit) = onAnswer(true)

internal fun buildApprovalSections(
    claim: AccClaim,
    headText: String,
    factsText: String,
    billTitle: String?,
    billBusy: Boolean,
    billNote: String?,
    onViewBill: () -> Unit,
    onPrint: () -> Unit,
    sending: ApprovalEditState,
    panelProps: String?,
    approvalNote: String,
    withApprovalNote: (String) -> Unit,
    onAnswer: (Boolean) -> Unit,
    scope: LazyListScope,
) {
    // The bill card item is always added, even when billCount is 0; in that case the "nobill" note
    // is inserted between "bill" and "act".
    scope.item("head") { showApprovalHeader(claim, headText, this) }
    scope.item("facts") { showApprovalFacts(claim, factsText, this) }
    scope.item("bill") { showApprovalBill(claim, billTitle, billBusy, billNote, onViewBill, onPrint, this) }
    if (claim.billCount == 0) scope.item("nobill", content = noBillMessage)
    scope.item("act") { showApprovalActions(sending, panelProps, claim, approvalNote, withApprovalNote, onAnswer) }
}

@Composable
private fun showApprovalFacts(
    claim: AccClaim,
    factsText: String,
    scope: LazyItemScope,
) = with(scope) { claimFacts(claim, factsText) }

/** A missing bill type or an image type counts as viewable; any other type does not. */
@Composable
private fun showApprovalBill(
    claim: AccClaim,
    billTitle: String?,
    billBusy: Boolean,
    billNote: String?,
    onViewBill: () -> Unit,
    onPrint: () -> Unit,
    scope: LazyItemScope,
) {
    val n = claim.billCount
    // Only the first bill's type is checked. For example, no bills gives null and counts as
    // viewable, "image/jpeg" is viewable, and "application/pdf" is not.
    val b = claim.bills.firstOrNull()
    val t = b?.mimeType
    val viewable = t == null || t.startsWith("image")
    with(scope) {
        BillCard(bills = n, url = billTitle, isImage = viewable, opening = billBusy, said = billNote, onShow = onViewBill, onOpen = onPrint)
    }
}

/** One row in a claim list. */
@Composable
fun showClaimRow(
    row: AccClaimRow,
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Passes title in the slot that showClaimRowList fills with err, and forwards the selected
    // flag instead of fixing it to false.
    claimRowCard(row, title, selected, onClick)
}

/*
 * Builds the detail view of a claim inside a lazy list. rawClaimContent appends keyed items to the
 * caller's LazyListScope, and each item's composable draws one section from the same AccClaim. The
 * bill section works out from the claim whether its first bill is an image, then passes that to
 * the bill card along with the caller's URL, loading flag, label and callbacks. drawBillCard
 * builds a preview and one action button from the same inputs, and the payment list shows each
 * repayment and any amount still owed. Nothing here holds state; every value arrives through
 * parameters.
 */
package app.accounts.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.selvario.accounts.AccClaim
import com.selvario.accounts.ClaimsState
import com.selvario.accounts.MoneyFormatter
import com.selvario.components.image.ImageView
import com.selvario.hr.CalendarFormatter
import staff.ui.StaffInk
import staff.ui.sectionHeader
import staff.ui.staffCard
import staff.ui.staffNote
import staff.ui.staffQuietButton

// This file shows part of the AccViewsKt top-level functions. This part holds the bill card,
// rejection, facts, payment and bill sections, and the claim item list.
// Members used here that other parts declare:
//   claimFacts(claim: AccClaim, factsTitle: String)
//   billCard(flags: Int, imageUrl: String?, showBill: Boolean, loading: Boolean, label: String?, onOpenLarger: () -> Unit, onShowBill: () -> Unit)
//   factRow(label: String, value: String, highlight: Boolean)
//   AccViewLambdas.secondLoadingIndicator
@Composable
internal fun drawBillCard(
    imageUrl: String?,
    hasImage: Boolean,
    onOpenLarger: () -> Unit,
    label: String?,
    loading: Boolean,
    onShowBill: () -> Unit
) {
    // The preview and the button choice both depend on imageUrl. With no URL only the show-bill
    // button appears, so no preview is drawn until the caller supplies one.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Inline preview, only for bills that are images.
        if (imageUrl != null && hasImage) {
            // The box caps its height at 420dp while the image inside is fixed at 360dp. The whole
            // box is the tap target for opening the bill larger.
            Box(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.05f))
                    .clickable(onClick = onOpenLarger)
            ) {
                // ContentScale.Fit keeps the whole bill visible within the 360dp height instead of
                // cropping it.
                ImageView(
                    imageUrl,
                    modifier = Modifier.fillMaxWidth().height(360.dp),
                    null,
                    ContentScale.Fit
                )
            }
        }
        label?.let { staffNote(it) }
        // A null URL means there is no bill to show yet. While loading is true the text switches
        // to a progress message, and the same onShowBill callback stays attached.
        if (imageUrl == null) {
            staffQuietButton(if (loading) "Getting the bill…" else "Show the bill", onClick = onShowBill,
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = Icons.Outlined.Book
            )
        } else {
            // Once a URL exists, the button opens the bill. Its text says "larger" only when an
            // inline preview is already shown above it.
            staffQuietButton(if (hasImage) "Open it larger" else "Open the bill", onClick = onOpenLarger,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

@Composable
private fun LazyItemScope.drawRejectionReason(claim: AccClaim) {
    staffNote("Why it was not approved: ${claim.rejectionReason}", color = StaffInk.backColor())
}

@Composable
private fun LazyItemScope.drawClaimFacts(
    claim: AccClaim,
    factsTitle: String
) {
    claimFacts(claim, factsTitle)
}

@Composable
private fun drawPaymentList(claim: AccClaim) {
    Column {
        // Adds one row per payment in list order, pairing the formatted date with the amount in
        // the claim's currency.
        claim.payments.forEach { pay ->
            factRow(CalendarFormatter.formatDate(pay.date), MoneyFormatter.format(pay.amount, claim.currency))
        }
        // Only a positive remainder adds the emphasised row. A zero or negative remainder shows
        // nothing, so remaining 0 after full repayment leaves out "Still to come".
        if (claim.remaining > 0L) factRow("Still to come", MoneyFormatter.format(claim.remaining, claim.currency), strong = true)
    }
}

@Composable
private fun LazyItemScope.drawPaidBackSection(claim: AccClaim) {
    return Column {
        sectionHeader("Paid back")
        staffCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) {
            drawPaymentList(claim)
        }
    }
}

@Composable
private fun LazyItemScope.drawBillSection(claim: AccClaim, imageUrl: String?, loading: Boolean, label: String?, onOpenLarger: () -> Unit, onShowBill: () -> Unit) {
    val flags = claim.billCount
    val billUrl = claim.bills.firstOrNull()?.mimeType
    // Only the first bill's MIME type is checked. No bills, or a first bill with no MIME type,
    // counts as an image; "image/png" gives true and "application/pdf" gives false.
    val hasImage = billUrl == null || billUrl.startsWith("image")
    BillCard(bills = flags, url = imageUrl, isImage = hasImage, opening = loading, said = label, onShow = onShowBill, onOpen = onOpenLarger)
}

internal fun rawClaimContent(
    claimsState: ClaimsState<*>,
    claim: AccClaim,
    headerTitle: String,
    factsTitle: String,
    imageUrl: String?,
    loading: Boolean,
    label: String?,
    onOpenLarger: () -> Unit,
    onShowBill: () -> Unit,
    listScope: LazyListScope
) {
    // Items are added in display order, under the caller's head: stale indicator, optional
    // rejection, facts, optional payments, bill. Each key is a fixed string, so it must stay
    // unique within this list.
    if (claimsState.isStale) {
        listScope.item("stale", null, AccViewLambdas.secondLoadingIndicator)
    }
    // The rejection item appears only when the status is exactly "rejected" and the reason is not
    // blank, so a reason made only of spaces stays hidden.
    if (claim.status == "rejected" && claim.rejectionReason.isNotBlank()) listScope.item("why") { drawRejectionReason(claim) }
    listScope.item("facts") { drawClaimFacts(claim, factsTitle) }
    // An empty payment list leaves out the whole paid-back item, including its "Still to come"
    // row, even when an amount is still owed.
    if (claim.payments.isNotEmpty()) listScope.item("paid") { drawPaidBackSection(claim) }
    // The bill item is always added, and last, even for a claim with no bills.
    listScope.item("bill") { drawBillSection(claim, imageUrl, loading, label, onOpenLarger, onShowBill) }
}

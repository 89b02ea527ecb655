/*
 * Renders a claim detail screen as one scrolling list. ClaimContent reads the claim from its load
 * state and, when none is present, shows a centred box that holds an error message only if the
 * load failed. Otherwise it builds a lazy column whose items come from populateClaimItems, which
 * adds a head card with a divider and then hands its own list scope to rawClaimContent for the
 * remaining items. BillCard draws a bill section only when the bill count is positive.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.accounts.AccClaim
import com.selvario.accounts.ClaimsState
import staff.ui.sectionHeader
import staff.ui.staffCard
import staff.ui.staffEmpty

/** The bill card, shown only when there are bills. */
@Composable
fun BillCard(
    bills: Int,
    url: String?,
    isImage: Boolean = true,
    opening: Boolean = false,
    said: String? = null,
    onShow: () -> Unit = {},
    onOpen: () -> Unit = {},
) {
    // A count of zero or below draws nothing, so callers can place the card without checking
    // first.
    if (bills <= 0) return
    Column {
        sectionHeader("The bill")
        staffCard(modifier = Modifier.fillMaxWidth(), padding = 12.dp) {
            // The arguments follow drawBillCard's own order, which differs from this function's:
            // onOpen comes before said and opening.
            drawBillCard(url, isImage, onOpen, said, opening, onShow)
        }
    }
}
@Composable
fun ClaimContent(
    load: ClaimsState<AccClaim>,
    calendar: String,
    billUrl: String? = null,
    opening: Boolean = false,
    said: String? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    tz: String = "",
    onShowBill: () -> Unit = {},
    onOpenBill: () -> Unit = {},
) {
    // A null claim covers both a load still in progress and a failed one, and both reach the
    // centred box below.
    val claim = load.data()
    if (claim == null) {
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            if (load.failed())
                // While loading, the box stays empty, and when the failure has no message the
                // pull-down hint is shown instead.
                staffEmpty(Icons.Filled.Warning, "This claim could not be read", load.errorMessage() ?: "Pull down to try again.")
        }
        return
    }

    // The whole screen is one scrolling list.
    val items: LazyListScope.() -> Unit = {
        populateClaimItems(
            load = load,
            claim = claim,
            calendar = calendar,
            tz = tz,
            billUrl = billUrl,
            opening = opening,
            said = said,
            onShowBill = onShowBill,
            onOpenBill = onOpenBill,
        )
    }
    // The same padding is used for the empty-state box, and items are 10 dp apart.
    DesktopLists.lazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = items,
    )
}

@Composable
private fun ClaimHead(claim: AccClaim, calendar: String, mine: Boolean) {
    val summary: @Composable () -> Unit = { claimHead(claim, calendar, mine) }
    staffCard(Modifier.fillMaxWidth()) { summary() }
}

@Composable
private fun ClaimFacts(claim: AccClaim, tz: String) {
    val cells: @Composable () -> Unit = { claimFacts(claim, tz) }
    staffCard(Modifier.fillMaxWidth(), padding = 14.dp) { cells() }
}

private fun LazyListScope.populateClaimItems(
    load: ClaimsState<AccClaim>,
    claim: AccClaim,
    calendar: String,
    tz: String,
    billUrl: String?,
    opening: Boolean,
    said: String?,
    onShowBill: () -> Unit,
    onOpenBill: () -> Unit,
) {
    item {
        // A user who may decide the claim sees the request to approve it; others see who entered
        // it.
        Column {
            // The claim's canDecide flag is what ClaimHead receives as mine.
            ClaimHead(claim, calendar, claim.canDecide)
            HorizontalDivider()
        }
    }

    // Passing this scope lets the raw content add its items after the head item, and the open-bill
    // callback becomes onOpenLarger there.
    rawClaimContent(load, claim, calendar, tz, billUrl, opening, said, onOpenLarger = onOpenBill, onShowBill = onShowBill, listScope = this)
}

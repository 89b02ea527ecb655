/*
 * Jetpack Compose pieces for the claims screen: a card wrapper for one claim row, a lazy list of
 * claim sections, a colour lookup for claim state strings, and a label/value row. claimsContent
 * only passes its data and callbacks to addClaimSections, so the order of sections and where each
 * callback fires are decided there.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.accounts.AccClaimRow
import com.selvario.accounts.AccDraft
import com.selvario.accounts.AccStatus
import com.selvario.accounts.ClaimsState
import staff.ui.StaffInk
import staff.ui.staffCard

@Composable
internal fun claimRowCard(
    row: AccClaimRow,
    claimsCurrency: String,
    isLast: Boolean,
    onOpen: () -> Unit,
) {
    // Wraps the row in a full-width staffCard with 12dp padding and hands onOpen on unchanged.
    staffCard(modifier = Modifier.fillMaxWidth(), pad = 12.dp) { ClaimRowCard(row, claimsCurrency, true, onOpen) }
}

@Composable
fun claimsContent(
    status: AccStatus,
    claims: ClaimsState<List<AccClaimRow>>,
    drafts: List<AccDraft> = emptyList(),
    sending: Set<String> = emptySet(),
    more: Boolean = false,
    padding: PaddingValues = PaddingValues(16.dp),
    onNew: () -> Unit = {},
    onOpen: (String) -> Unit = {},
    onDraft: (String) -> Unit = {},
    onSend: (String) -> Unit = {},
    onWaiting: () -> Unit = {},
    onMore: () -> Unit = {},
) {
    // Computed once here and passed to addClaimSections together with the raw claims state.
    val settled = claims.settled()
    // Items sit 10dp apart. The caller's padding, 16dp on every side by default, is applied as
    // content padding, so it scrolls with the items.
    DesktopLists.lazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        addClaimSections(
            claims, settled, status, drafts, more,
            onWaiting, onNew, onDraft, onSend, sending, onOpen, onMore,
        )
    }
}

/**
 * Matches are exact and case-sensitive, so any other string, such as "Paid" or "pending", gets the
 * late colour.
 */
@Composable
fun accStateTint(state: String): Color = when (state) {
    "paid", "approved" -> StaffInk.goodColor()
    "rejected" -> StaffInk.backColor()
    "draft", "cancelled" -> StaffInk.softColor()
    else -> StaffInk.lateColor()
}

// Label in a fixed-width column, value filling the rest of the row.
@Composable
internal fun factRow(label: String, value: String, strong: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.width(118.dp), color = StaffInk.softColor(), fontSize = 13.sp)
        // Weight 1f gives the value all the width left after the 118dp label, so a long value
        // wraps within that space rather than squeezing the label.
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = if (strong) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

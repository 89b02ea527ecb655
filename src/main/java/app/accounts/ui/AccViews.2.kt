/*
 * Compose views for approving one expense and for a card that summarises expenses waiting for the
 * user. ApprovalContent reads the candidate claim from the edit state. If none is loaded, it shows
 * at most an error notice. Otherwise it passes the claim, the bill values and all callbacks to
 * buildApprovalSections inside one lazy column. WaitingSection draws a clickable card whose
 * subtitle and trailing row both follow waitingCount.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.accounts.AccStatus
import com.selvario.accounts.AccountsStore.ApprovalEditState
import app.attendance.ui.TitleRow
import staff.ui.StaffInk
import staff.ui.staffCard
import staff.ui.staffChip
import staff.ui.staffEmpty

@Composable
fun ApprovalContent(
    state: ApprovalEditState,
    calendar: String,
    note: String = "",
    onNote: (String) -> Unit = {},
    said: String? = null,
    billUrl: String? = null,
    opening: Boolean = false,
    billSaid: String? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    tz: String = "",
    onDecide: (Boolean) -> Unit = {},
    onShowBill: () -> Unit = {},
    onOpenBill: () -> Unit = {},
) {
    // Without a loaded claim only an error notice (if any) is shown
    val claim = state.candidateClaimResult().value() ?: run {
        Box(Modifier.fillMaxSize().padding(padding)) {
            // If the result has no error yet, the box stays blank. The fallback text is used when
            // the error carries no message.
            if (state.candidateClaimResult().hasError()) staffEmpty(Icons.Outlined.Inbox, "This expense could not be read", state.candidateClaimResult().errorMessage() ?: "It may have been decided already.")
        }
        // Returning here keeps the list from being built without a claim.
        return
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = padding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Passing this LazyListScope lets the helper add its sections as items of this column,
        // spaced 10 dp apart.
        buildApprovalSections(claim, calendar, tz, billUrl, opening, billSaid, onShowBill, onOpenBill, state, said, note, onNote, onDecide, this)
    }
}

@Composable
internal fun WaitingSection(
    status: AccStatus,
    onClick: () -> Unit,
) {
    staffCard(Modifier.fillMaxWidth(), onClick = onClick, padding = 12.dp) {
        // The subtitle depends on the count: 0 gives the generic description, 1 the singular
        // wording, and 3 gives "3 expenses wait for you".
        TitleRow(
            title = "Waiting for me",
            subtitle = when { status.waitingCount() == 0 -> "Expenses other people ask you to approve"; status.waitingCount() == 1 -> "1 expense waits for you"; else -> "${status.waitingCount()} expenses wait for you" },
            leading = AccViewLambdas.iconLabel,
        ) { StatusRow(status) }
    }
}

@Composable
private fun StatusRow(status: AccStatus) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The count chip and its spacer appear only for a positive count. Otherwise only the arrow
        // shows.
        if (status.waitingCount() > 0) {
            staffChip(status.waitingCount().toString(), StaffInk.lateColor())
            Spacer(Modifier.width(6.dp))
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = StaffInk.faintColor())
    }
}

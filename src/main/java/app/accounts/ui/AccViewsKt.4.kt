/*
 * Shows two Compose screens for account claims: the outcome of sending one claim, and a list of
 * claims to approve. The result screen picks its branch from whether a sent claim came back, and
 * hands every action to the caller's callbacks. The approvals screen reads a ClaimsState and draws
 * either a failure message or the rows.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.accounts.AccClaim
import com.selvario.accounts.AccClaimRow
import com.selvario.accounts.ClaimValidator
import com.selvario.accounts.ClaimsState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.ErrorOutline
import staff.ui.staffButton
import staff.ui.staffEmpty
import staff.ui.staffNote
import staff.ui.staffQuietButton

/**
 * A non-null claim means the send succeeded. Null means it did not, and any problem text is shown
 * under the message.
 */
@Composable
fun ClaimResultContent(claim: AccClaim?, problem: String? = null, busy: Boolean = false, padding: PaddingValues = PaddingValues(16.dp), onDone: () -> Unit = {}, onAgain: () -> Unit = {}, onAnother: () -> Unit = {}) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(padding), Arrangement.spacedBy(12.dp)) {
        if (claim != null) {
            // A blank institute reads as "the institute", and a blank reference is left out, so
            // reference "R7" adds " (R7)" while "" adds nothing.
            staffEmpty(Icons.Outlined.CheckCircle, "Your claim was sent", ClaimValidator.label(claim.kind, claim.amount) + " for " + claim.institute.ifBlank { "the institute" } + (claim.reference.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: "") + ". It waits for approval; you see where it stands under My claims.")
            staffButton("Done", onDone, Modifier.fillMaxWidth())
            staffQuietButton("Claim another", onAnother, Modifier.fillMaxWidth())
        } else {
            staffEmpty(Icons.Outlined.ErrorOutline, "Not sent yet", "It is kept on this phone as a draft, with the bill. Nothing is sent again by itself: send it when you are ready.")
            if (problem != null) {
                staffNote(problem)
            }

            // Only this button gets busy; the other buttons ignore it.
            staffButton("Send again", onAgain, Modifier.fillMaxWidth(), busy = busy)
            // Uses onDone, the same callback as "Done" on success, so the caller handles both
            // exits alike.
            staffQuietButton("Leave it as a draft", onDone, Modifier.fillMaxWidth())
        }
    }
}

/**
 * calendar is only passed on to the row list; opening a row reports just its id.
 */
@Composable
fun ApprovalsContent(list: ClaimsState<List<AccClaimRow>>, calendar: String, padding: PaddingValues = PaddingValues(16.dp), onOpen: (String) -> Unit = {}) {
    val rows = list.data
    // No rows yet: show the failure, if there is one, in place of the list.
    if (rows == null) {
        Box(Modifier.fillMaxSize().padding(padding)) {
            // While data is null and nothing has failed, the box stays blank.
            if (list.failed) {
                staffEmpty(Icons.Outlined.CloudOff, "The list could not be read", list.error ?: "Pull down to try again.")
            }
        }
        // Returning here keeps the LazyColumn from being built without rows.
        return
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = padding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The LazyColumn scope is passed explicitly so the shared helper can add items to it.
        showClaimRowList(list, rows, calendar, { onOpen(it.id) }, this)
    }
}

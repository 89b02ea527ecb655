/*
 * Builds two staff entry points for expense claims: a clickable summary card, and a list of
 * label-to-route pairs for a profile screen. Both read the AccountsStore through rememberAcc, so
 * they show nothing until the status is active. The card's title and route depend on canSubmit.
 * Its trailing chip is picked in priority order: approvals waiting, then unsent drafts, then the
 * newest claim's state. Routes are the plain strings "claims" and "approvals", passed to the go
 * callback.
 */
package app.accounts.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.accounts.AccClaimRow
import com.selvario.accounts.AccStatus
import com.selvario.accounts.AccountsStore
import com.selvario.accounts.ClaimValidator
import staff.ui.StaffInk
import staff.ui.StaffDesign
import staff.ui.staffCard
import staff.ui.staffChip
import org.koin.compose.koinInject

/**
 * Refreshes the accounts status and returns it only while it is active; loads the store once it is.
 */
@Composable
private fun rememberAcc(store: AccountsStore): AccStatus? {
    val status by store.status.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { store.refresh() }
    val active = status?.takeIf { it.isActive() }
    // Keying on the boolean reruns the effect only when the status becomes active or stops being
    // active, so load is not called again on every status emission.
    LaunchedEffect(active != null) { if (active != null) store.load() }
    return active
}

/** Staff expense-claims card. Renders nothing when the accounts status isn't active. */
@Composable
fun AccStaffCard(modifier: Modifier = Modifier, go: (String) -> Unit) {
    val store = koinInject<AccountsStore>()
    // The early return skips collecting claims and drafts while there is no active status.
    val status = rememberAcc(store) ?: return
    val claims by store.claims.collectAsStateWithLifecycle()
    val drafts by store.drafts.collectAsStateWithLifecycle()
    // Drafts count only for users who can submit, so an approver-only user gets 0 and never sees
    // the "Not sent" chip.
    val unsyncedCount = if (status.canSubmit) drafts.size else 0
    // A null value or an empty list gives a null newest, which skips the claim-status chip.
    val newest = claims.value?.firstOrNull()
    AccStaffCardContent(status, unsyncedCount, newest, modifier, go)
}

@Composable
fun AccStaffCardContent(
    status: AccStatus,
    drafts: Int = 0,
    newest: AccClaimRow? = null,
    modifier: Modifier = Modifier,
    go: (String) -> Unit = {},
) {
    // The status is checked again because this content can be called directly with any status.
    if (!status.isActive()) return
    staffCard(
        modifier = modifier.fillMaxWidth(),
        onClick = { go(if (status.canSubmit) "claims" else "approvals") },
    ) {
        StaffDesign.TitleRow(
            text = if (status.canSubmit) "Expense claims" else "Expenses to approve",
            badgeText = ClaimValidator.staffCardStatus(status, drafts, newest),
            icon = { Icon(Icons.Filled.ShoppingCart, contentDescription = null) },
            trailing = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // At most one chip is shown. For example, an approver with 2 waiting claims
                    // and 1 draft sees only the "2" chip.
                    when {
                        status.canApprove && status.waitingCount() > 0 -> {
                            staffChip(status.waitingCount().toString(), StaffInk.goodColor())
                            Spacer(Modifier.width(6.dp))
                        }
                        drafts > 0 -> {
                            staffChip("Not sent", StaffInk.backColor())
                            Spacer(Modifier.width(6.dp))
                        }
                        newest != null -> {
                            staffChip(
                                ClaimValidator.statusLabel(newest.status),
                                accStateTint(newest.status),
                            )
                            Spacer(Modifier.width(6.dp))
                        }
                    }
                    // The arrow is always drawn, with or without a chip.
                    Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null, tint = StaffInk.faintColor())
                }
            },
        )
    }
}

@Composable
fun accProfileRows(): List<Pair<String, String>> {
    val store = koinInject<AccountsStore>()
    return staffActionRows(rememberAcc(store))
}

/**
 * Returns an empty list for a null or inactive status. A user with both flags gets two rows, with
 * claims first and approvals second.
 */
fun staffActionRows(status: AccStatus?): List<Pair<String, String>> = buildList {
    if (status == null || !status.isActive()) return@buildList
    if (status.canSubmit) {
        add("My expense claims" to "claims")
    }
    if (status.canApprove) {
        val label = when {
            // For example, a waitingCount() of 3 gives "Expenses to approve (3)".
            status.waitingCount() > 0 -> "Expenses to approve (${status.waitingCount()})"
            else -> "Expenses to approve"
        }
        add(label to "approvals")
    }
}

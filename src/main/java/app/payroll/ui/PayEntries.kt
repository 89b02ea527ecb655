/*
 * Builds the staff "My pay" card and the profile link rows from the payroll view model's status.
 * rememberPay collects the status, starts a refresh, and returns the status only while it is
 * enabled, loading payslips once that happens. PayStaffCard hides itself until such a status
 * exists and hands the first payslip row to the content composable. payslipTitle and
 * payslipRowsFor derive the badge text and the (label, route) pairs from the same flags.
 */
package app.payroll.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.payroll.PaySlipRow
import com.selvario.payroll.PayStatus
import com.selvario.payroll.PayResult
import com.selvario.payroll.PayrollViewModel
import com.selvario.payroll.PayFormatter
import staff.ui.StaffDesign
import staff.ui.StaffInk
import staff.ui.staffCard
import staff.ui.staffChip
import org.koin.compose.koinInject

@Composable
private fun rememberPay(store: PayrollViewModel): PayStatus? {
    val state = store.status.collectAsStateWithLifecycle()
    // Keyed on Unit, so refresh runs once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { store.refresh() }
    // A disabled status is mapped to null, so callers treat disabled and not-yet-loaded the same
    // way.
    val current = statusOf(state)?.takeIf { it.enabled }
    // Payslips are only loaded once the pay section is enabled.
    LaunchedEffect(current != null) { current?.let { store.loadPayslips() } }
    return current
}

@Composable
fun PayStaffCard(modifier: Modifier = Modifier, go: (String) -> Unit) {
    val viewModel: PayrollViewModel = koinInject()
    // Composes nothing while the status is null or disabled.
    val status = rememberPay(viewModel) ?: return
    // If getOrNull yields null, or the list is empty, the card shows no status chip.
    val rows = payslipsOf(viewModel.payslips.collectAsStateWithLifecycle()).getOrNull()
    PayStaffCardContent(status = status, newest = rows?.firstOrNull(), modifier = modifier, go = go)
}

@Composable
internal fun PayStaffCardContent(
    status: PayStatus,
    newest: PaySlipRow? = null,
    modifier: Modifier = Modifier,
    go: (String) -> Unit = {},
) {
    // Checked again here because this function can be called with any status, not only through
    // PayStaffCard.
    if (!status.enabled) return
    // A click anywhere on the card navigates to the "payslips" route.
    staffCard(
        modifier = modifier.fillMaxWidth(), onClick = { go("payslips") },
    ) {
        StaffDesign.TitleRow(
            text = "My pay",
            badgeText = payslipTitle(status, newest),
            icon = { Icon(Icons.Filled.Payments, contentDescription = null) },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (newest != null) {
                    staffChip(
                        text = PayFormatter.statusLabel(newest.status),
                        color = if (newest.status == "paid") StaffInk.good else StaffInk.late,
                    )
                    Spacer(Modifier.width(6.dp))
                }
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = StaffInk.faint,
                )
            }
        }
    }
}

fun payslipTitle(status: PayStatus, row: PaySlipRow?): String {
    // When a row is given, its month label wins and the flags are ignored.
    row?.let { return "Payslip of ${PayFormatter.monthLabel(it.month, it.payPeriod)}" }
    val parts = listOfNotNull(
        "incentive".takeIf { status.hasIncentive },
        "teaching pay".takeIf { status.hasTeachingPay },
        "advances".takeIf { status.advanceCount > 0 },
    )
    if (parts.isEmpty()) return "My payslips"
    // With incentive and advances this joins to "incentive" and the result is "My payslips,
    // incentive and advances"; with one part it is empty and unused.
    val joined = parts.dropLast(1).joinToString(", ")
    val tail = parts.last()
    return if (parts.size == 1) "My payslips and $tail" else "My payslips, $joined and $tail"
}

@Composable
fun payProfileRows(): List<Pair<String, String>> {
    val viewModel: PayrollViewModel = koinInject()
    return payslipRowsFor(rememberPay(viewModel))
}

/**
 * Returns an empty list for a null or disabled status; otherwise "My payslips" always comes first,
 * then the optional rows in a fixed order.
 */
fun payslipRowsFor(status: PayStatus?): List<Pair<String, String>> = buildList {
    if (status != null && status.enabled) {
        add("My payslips" to "payslips")
        if (status.hasIncentive) add("My incentive" to "incentive")
        if (status.hasTeachingPay) add("My teaching pay" to "teaching")
        if (status.advanceCount > 0) add("My advances" to "advances")
    }
}

/**
 * Reading the value here keeps the call site free of a delegate.
 */
private fun statusOf(state: State<PayStatus?>): PayStatus? = state.value

private fun payslipsOf(state: State<PayResult<List<PaySlipRow>>>): PayResult<List<PaySlipRow>> = state.value

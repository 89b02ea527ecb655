/*
 * Lays out the pay pages as lazy lists fed by PayResult values: the payslip list, one payslip,
 * month-based plan pay for incentive and teaching, and advances. Each page's list first calls
 * waitOrFail, which ends the list with a spinner or error item while there is no data. It then
 * calls staleNote, which adds a notice item above data marked stale. Only after these two calls
 * does the code read data with !!. padded adds the host's insets to fixed margins, and the month
 * pages share monthChips and monthBody, so a chip tap hands the chosen month back through
 * onMonthSelected.
 */
package app.payroll.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.School
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.payroll.PayAdvance
import com.selvario.payroll.PayAdvances
import com.selvario.payroll.PayFormatter
import com.selvario.payroll.PayLine
import com.selvario.payroll.PayMonth
import com.selvario.payroll.PayResult
import com.selvario.payroll.PaySlip
import com.selvario.payroll.PaySlipRow
import com.selvario.payroll.PayStatus
import staff.ui.StaffInk
import staff.ui.iconPatch
import staff.ui.sectionHeader
import staff.ui.staffButton
import staff.ui.staffCard
import staff.ui.staffChip
import staff.ui.staffEmpty
import staff.ui.staffNote

// The bodies of the pay pages (PayScreens.kt hosts them).

/** Colour of a payslip or advance status: paid/repaid good, cancelled back, the rest late. */
@Composable
fun colorOf(status: String?): Color = when (status?.lowercase()) {
    "paid", "repaid", "closed" -> StaffInk.good
    "cancelled" -> StaffInk.back
    "approved", "submitted" -> MaterialTheme.colorScheme.primary
    else -> StaffInk.late
}

/**
 * Keeps the host's top and bottom insets and adds fixed gaps. A 56dp top inset and a 0dp bottom
 * inset give the list 64dp above, 24dp below and 16dp on each side.
 */
private fun padded(pad: PaddingValues): PaddingValues = PaddingValues(
    start = 16.dp, end = 16.dp,
    top = pad.calculateTopPadding() + 8.dp,
    bottom = pad.calculateBottomPadding() + 24.dp,
)

/** A first load that has nothing to show yet: a spinner or the error. Returns true when shown. */
private fun <T> LazyListScope.waitOrFail(result: PayResult<T>): Boolean {
    // Any data counts as something to show, even stale data or data present while a reload runs,
    // so the caller draws it instead of this placeholder.
    if (result.data != null) return false
    item {
        // The error shows only once loading has stopped. While loading is true a spinner shows,
        // even if an earlier error is still held, so a retry does not show the old message.
        if (result.error != null && !result.loading) {
            staffEmpty(Icons.Outlined.CloudOff, "Could not load", result.error)
        } else {
            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
    }
    // True tells the caller to end the list here, because data is null and nothing after this
    // point may read it.
    return true
}

/** The stale line ("No connection: showing what is saved") above data kept from an earlier load. */
private fun <T> LazyListScope.staleNote(result: PayResult<T>, line: @Composable (LazyItemScope) -> Unit) {
    // Adds nothing on a first load with no data, since waitOrFail covers that case.
    if (result.data != null && result.stale) {
        // The caller passes the row's content, so each page supplies its own notice and this
        // function only decides whether it appears.
        item { line(this) }
    }
}

/**
 * A tappable row card with an icon patch, a title taking the remaining width and a trailing arrow;
 * tapping anywhere on the card runs onClick.
 */
@Composable
private fun linkCard(title: String, icon: ImageVector, onClick: () -> Unit) {
    staffCard(Modifier.fillMaxWidth(), onClick = onClick, padding = 12.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            iconPatch(icon, MaterialTheme.colorScheme.primary, 34.dp)
            Text(title, Modifier.weight(1f).padding(horizontal = 12.dp), fontWeight = FontWeight.Medium)
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = StaffInk.soft)
        }
    }
}

/** My payslips: links to the other pay pages, the newest slip, the earlier ones; more load near the end. */
@Composable
fun paySlipsList(
    status: PayStatus,
    slips: PayResult<List<PaySlipRow>>,
    loadingMore: Boolean,
    pad: PaddingValues,
    onOpen: (String) -> Unit,
    onLoadMore: () -> Unit,
    onGo: (String) -> Unit,
) {
    // The remembered list state keeps the scroll position across recomposition and is what nearEnd
    // watches.
    val listState = rememberLazyListState()
    // derivedStateOf recomputes on each layout change but notifies readers only when the boolean
    // flips. With 20 items, showing index 17 or later makes it true (17 >= 20 - 3). An empty list
    // stays false.
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            info.totalItemsCount > 0 && last >= info.totalItemsCount - 3
        }
    }
    // Keyed on both nearEnd and the row count. When a new page of rows arrives while the user is
    // still near the end, the effect runs again and asks for the next page. Without the size key,
    // one stay near the end would load only once. No request is made while data is null.
    LaunchedEffect(nearEnd, slips.data?.size) {
        if (nearEnd && slips.data != null) onLoadMore()
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = padded(pad),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The link cards come before waitOrFail, so they show even while the slips are loading or
        // have failed.
        if (status.hasIncentive) item { linkCard("My incentive", Icons.Outlined.Payments) { onGo("incentive") } }
        if (status.hasTeachingPay) item { linkCard("My teaching pay", Icons.Outlined.School) { onGo("teaching") } }
        if (status.advanceCount > 0) {
            item { linkCard("Advances and loans (${status.advanceCount})", Icons.Outlined.Payments) { onGo("advances") } }
        }
        // From here on slips.data is non-null.
        if (waitOrFail(slips)) return@LazyColumn
        staleNote(slips, PayViewsSingletons.dividerLambda)
        val rows = slips.data.orEmpty()
        // An empty list gets a single full-width item instead of the newest and earlier sections.
        if (rows.isEmpty()) {
            item { PayViewsSingletons.fillWidthSlotLambda(this) }
            return@LazyColumn
        }
        // The first row is rendered alone, with true passed only for this newest slip. Index 0
        // addresses it within its one-row list.
        val newest = PaySlipRowItemContent(rows.take(1), onOpen, true)
        item { with(newest) { content(0) } }
        if (rows.size > 1) {
            item { PayViewsSingletons.earlierPayslipsLambda(this) }
            // Earlier rows are handed over without the first one, so item index i maps to rows[i +
            // 1]. The key uses the same offset to give each item a stable id across pages.
            // LazyColumn requires these keys to be unique.
            val earlier = PaySlipRowItemContent(rows.drop(1), onOpen, false)
            items(rows.size - 1, key = { rows[it + 1].id }) { index -> with(earlier) { content(index) } }
        }
        // A small spinner at the foot of the list while the next page is fetched.
        if (loadingMore) {
            item {
                Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                }
            }
        }
    }
}

/**
 * The label fills the width and the amount sits at the end. strong bolds both texts for totals,
 * and color tints only the amount.
 */
@Composable
private fun amountRow(label: String, amount: String, strong: Boolean = false, color: Color = Color.Unspecified) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), fontWeight = if (strong) FontWeight.SemiBold else FontWeight.Normal)
        Text(amount, fontWeight = if (strong) FontWeight.Bold else FontWeight.Medium, color = color)
    }
}

/**
 * Adds two list items, a section header and a card. The total comes from the caller and is not
 * summed from lines.
 */
private fun LazyListScope.lineCard(title: String, lines: List<PayLine>, total: Double, currency: String) {
    item { sectionHeader(title) }
    item {
        staffCard(Modifier.fillMaxWidth()) {
            // With no lines, the None note still has the divider and the total below it.
            if (lines.isEmpty()) staffNote("None")
            lines.forEach { amountRow(it.label, PayFormatter.money(it.amount, currency)) }
            HorizontalDivider(Modifier.padding(vertical = 6.dp), color = StaffInk.hairline)
            amountRow("Total", PayFormatter.money(total, currency), strong = true)
        }
    }
}

/** One payslip: the net pay, earnings, deductions and the PDF button. */
@Composable
fun paySlipContent(
    slip: PayResult<PaySlip>,
    downloading: Boolean,
    downloadError: String?,
    pad: PaddingValues,
    onDownload: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padded(pad),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (waitOrFail(slip)) return@LazyColumn
        staleNote(slip, PayViewsSingletons.secondDividerLambda)
        // waitOrFail returned false, so data is non-null here.
        val data = slip.data!!
        item {
            staffCard(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Net pay", color = StaffInk.soft, fontSize = 13.sp)
                        Text(PayFormatter.money(data.net, data.currency), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    }
                    staffChip(PayFormatter.statusLabel(data.status), color = colorOf(data.status))
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    PayFormatter.subtitle(data.startDate, data.endDate, data.postingDate, data.payPeriod, data.employeeName),
                    color = StaffInk.soft, fontSize = 13.sp,
                )
                // Only the day counts present on the slip are shown. workingDays 22 with
                // paymentDays null gives one entry; when both are null the line is left out.
                val days = listOfNotNull(
                    data.workingDays?.let { "Working days ${PayFormatter.amount(it)}" },
                    data.paymentDays?.let { "Paid days ${PayFormatter.amount(it)}" },
                )
                if (days.isNotEmpty()) Text(days.joinToString(" · "), color = StaffInk.soft, fontSize = 13.sp)
            }
        }
        // Earnings are totalled by gross and deductions by totalDeduction, both in the slip's
        // currency.
        lineCard("Earnings", data.earnings, data.gross, data.currency)
        lineCard("Deductions", data.deductions, data.totalDeduction, data.currency)
        item {
            Column(Modifier.fillMaxWidth().padding(top = 12.dp)) {
                staffButton(
                    label = "Download PDF",
                    onClick = onDownload,
                    modifier = Modifier.fillMaxWidth(),
                    icon = Icons.Outlined.PictureAsPdf,
                    busy = downloading,
                )
                // The message shows below the button whenever the caller passes one.
                if (downloadError != null) staffNote(downloadError, color = StaffInk.back)
            }
        }
    }
}

/** Month chips above a month's plan pay; null is the newest month. */
private fun LazyListScope.monthChips(data: PayMonth, onMonthSelected: (String?) -> Unit) {
    // There is no chip row at all when there are no months to pick.
    if (data.months.isEmpty()) return
    item {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip equal to data.month is marked selected. Tapping a chip passes its month
            // string back.
            items(data.months) { month ->
                FilterChip(
                    selected = month == data.month,
                    onClick = { onMonthSelected(month) },
                    label = { Text(PayFormatter.monthLabel(month)) },
                )
            }
        }
    }
}

/**
 * Adds two cards: a header with the month label, the total and a Final or Running chip, then the
 * month's counted lines.
 */
private fun LazyListScope.monthBody(data: PayMonth) {
    item {
        staffCard(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(PayFormatter.monthLabel(data.month), color = StaffInk.soft, fontSize = 13.sp)
                    Text(PayFormatter.money(data.total, data.currency), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
                staffChip(if (data.isFinal) "Final" else "Running", color = if (data.isFinal) StaffInk.good else StaffInk.late)
            }
            data.planName?.let { Text(it, color = StaffInk.soft, fontSize = 13.sp) }
        }
    }
    item {
        staffCard(Modifier.fillMaxWidth()) {
            if (data.lines.isEmpty()) staffNote("Nothing counted this month yet.")
            data.lines.forEach { line ->
                val count = line.count?.let { " × ${PayFormatter.amount(it)}" }.orEmpty()
                amountRow(line.label + count, PayFormatter.money(line.amount, data.currency))
                line.detail?.let { Text(it, color = StaffInk.soft, fontSize = 12.sp) }
            }
        }
    }
}

/**
 * Same loading, stale and month layout as the teaching page. Unlike that page, it shows the month
 * body even when there is no plan and no lines.
 */
@Composable
fun incentiveContent(
    incentive: PayResult<PayMonth>,
    pad: PaddingValues,
    onMonthSelected: (String?) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padded(pad),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (waitOrFail(incentive)) return@LazyColumn
        staleNote(incentive, PayViewsSingletons.thirdDividerLambda)
        val data = incentive.data!!
        monthChips(data, onMonthSelected)
        // The final-month note is always the last item, after the body.
        monthBody(data)
        item { PayViewsSingletons.monthFinalNoteLambda(this) }
    }
}

@Composable
fun teachingContent(
    teaching: PayResult<PayMonth>,
    pad: PaddingValues,
    onMonthSelected: (String?) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padded(pad),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (waitOrFail(teaching)) return@LazyColumn
        staleNote(teaching, PayViewsSingletons.fourthDividerLambda)
        val data = teaching.data!!
        // With no plan name and no lines there is nothing to show, so a single notice replaces the
        // chips and the body.
        if (data.planName == null && data.lines.isEmpty()) {
            item { PayViewsSingletons.noTeachingPlanLambda(this) }
            return@LazyColumn
        }
        monthChips(data, onMonthSelected)
        monthBody(data)
        item { PayViewsSingletons.monthFinalNoteLambda(this) }
    }
}

/**
 * currency is used only for the header, because the cards format plain amounts without a currency.
 */
@Composable
fun advancesContent(
    advances: PayResult<PayAdvances>,
    currency: String,
    pad: PaddingValues,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padded(pad),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (waitOrFail(advances)) return@LazyColumn
        staleNote(advances, PayViewsSingletons.fifthDividerLambda)
        val data = advances.data!!
        if (data.items.isEmpty()) {
            item { staffEmpty(Icons.Outlined.Payments, "No advance or loan", "Advances and loans the office gives you show here.") }
        } else {
            // A blank currency drops the header.
            if (currency.isNotBlank()) item { sectionHeader("Amounts in $currency") }
            // slipId goes to every card, so each card can tell whether the latest slip took from
            // it.
            val cards = PayAdvanceItemContent(data.items, data.slipId)
            // The advance ids are the item keys, so ids must be unique within the list.
            items(data.items.size, key = { data.items[it].id }) { index -> with(cards) { content(index) } }
        }
        // The closing note is added whether the list is empty or not.
        item { PayViewsSingletons.advanceNoteLambda(this) }
    }
}

/** One advance or loan: amount, paid back, left, and the monthly deduction. */
@Composable
fun advanceCard(advance: PayAdvance, slipId: String?) {
    staffCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A blank title falls back to Loan when kind is exactly "loan", and to Advance for
                // any other kind.
                Text(advance.title.ifBlank { if (advance.kind == "loan") "Loan" else "Advance" }, fontWeight = FontWeight.SemiBold)
                // The "Given" line is left out when day returns null.
                PayFormatter.day(advance.postingDate)?.let { Text("Given $it", color = StaffInk.soft, fontSize = 13.sp) }
            }
            staffChip(PayFormatter.statusLabel(advance.status), color = colorOf(advance.status))
        }
        Spacer(Modifier.height(8.dp))
        amountRow("Amount", PayFormatter.amount(advance.amount))
        amountRow("Paid back", PayFormatter.amount(advance.paid), color = StaffInk.good)
        amountRow("Left", PayFormatter.amount(advance.balance), strong = true)
        advance.monthlyDeduction?.let { amountRow("Taken each month", PayFormatter.amount(it)) }
        // The slip id must be present and both ids must match. A null slipId shows the note on no
        // card, even one whose lastSlipId is also null.
        if (slipId != null && advance.lastSlipId == slipId) {
            staffNote("Taken from your latest payslip.")
        }
    }
}

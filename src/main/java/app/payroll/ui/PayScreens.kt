/*
 * Compose screens for a staff member's own pay: a route dispatcher picks one of five screens, and
 * each screen gets a PayrollViewModel through koinInject and collects one of its flows. Every
 * screen calls rememberMine, which loads the pay status once and runs that screen's own reload
 * when the status flags change. PayNotMine then decides whether the page body is drawn at all. A
 * local refreshing flag is set on pull and cleared when the flow reports loading has ended. The
 * slip, incentive and teaching screens drop results that were loaded for a different slip id or
 * month.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.payroll.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler

import com.selvario.payroll.PayFormatter
import com.selvario.payroll.PayResult
import com.selvario.payroll.PayStatus
import com.selvario.payroll.PayrollViewModel

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

import staff.ui.staffEmpty
import staff.ui.staffPage

// Staff pay pages: payslips, payslip detail, incentive, teaching pay, and advances and loans.

/** Route dispatcher: picks the right pay screen by page name. */
@Composable
fun PayrollRouteScreen(
    page: String,
    id: String?,
    nav: NavigationHandlers,
) {
    // Any page name not matched below falls through to the payslip list, so a page of "foo" shows
    // PaySlipsScreen.
    when (page) {
        "advances" -> AdvancesScreen(nav)
        "incentive" -> IncentiveScreen(nav)
        "payslip" -> {
            // A "payslip" page with no id shows the list rather than a detail screen.
            if (id != null) {
                PaySlipScreen(id, nav)
            } else {
                PaySlipsScreen(nav)
            }
        }

        "teaching" -> TeachingScreen(nav)
        else -> PaySlipsScreen(nav)
    }
}

/** Loads pay status once and calls [refresh] whenever the status changes and we are an employee. */
@Composable
private fun rememberMine(
    store: PayrollViewModel,
    refresh: () -> Unit,
): PayStatus? {
    val status by store.statusFlow().collectAsState()
    // The Unit key makes this run once each time the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        store.refresh(true)
    }
    // The second effect is keyed only on isDisplay and isShow. On first composition both keys are
    // null and status is null, so no reload happens. When status arrives, the keys change, for
    // example from (null, null) to (true, true), and the effect restarts and calls refresh if the
    // user is an employee.
    val visible = status?.isDisplay
    val enabled = status?.isShow
    LaunchedEffect(visible, enabled) {
        if (status?.isEmployee == true) {
            refresh()
        }
    }
    return status
}

/** Shows the loading or "not available" state; returns true when the page content must not be shown. */
@Composable
fun PayNotMine(
    status: PayStatus?,
    padding: PaddingValues,
): Boolean {
    // A null status means it has not loaded yet, so an empty full-size box holds the space and the
    // caller skips its content.
    if (status == null) {
        Box(Modifier.fillMaxSize())
        return true
    }
    val resolved = status
    // Employees get no wrapper box here, because the caller draws the real page with the padding
    // itself.
    if (resolved.isEmployee) {
        return false
    } else {
        Box(Modifier.fillMaxSize().padding(padding)) {
            // When display is off, the institute-level message is shown before the not-an-employee
            // message.
            if (!resolved.isDisplay) {
                staffEmpty(
                    Icons.Outlined.Payments,
                    "Not switched on here",
                    "Your institute does not show pay in the app yet.",
                )
            } else {
                staffEmpty(
                    Icons.Outlined.Payments,
                    "You are not in the staff list yet",
                    "Ask the office to add you as an employee. Your payslips show here after that.",
                )
            }
        }
        return true
    }
}

@Composable
fun PaySlipsScreen(nav: NavigationHandlers) {
    val store: PayrollViewModel = koinInject()
    val slips by store.slipsFlow().collectAsState()
    val loadingMore by store.loadingFlow().collectAsState()
    // This is plain remember, not rememberSaveable, so the pull flag resets when the screen leaves
    // composition.
    var refreshing by remember { mutableStateOf(false) }
    val status = rememberMine(store, { store.reloadPaySlips() })
    // The pull indicator stays only until the running load ends.
    LaunchedEffect(slips.loading) {
        if (!slips.loading) {
            refreshing = false
        }
    }
    staffPage("My pay", nav.onBack) { pad ->
        if (PayNotMine(status, pad)) {
            return@staffPage
        }
        // The indicator needs both flags. Loads started by rememberMine or by paging leave
        // refreshing false, so no pull indicator appears for them.
        PullToRefreshBox(
            isRefreshing = refreshing && slips.loading,
            onRefresh = {
                refreshing = true
                store.refresh(true)
                store.reloadPaySlips()
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Status is non-null here because PayNotMine returned false, so the PayStatus()
            // fallback only satisfies the nullable type.
            paySlipsList(
                status ?: PayStatus(),
                slips,
                loadingMore,
                pad,
                { slipId -> nav.onNavigate("payslip", slipId) },
                { store.loadMorePaySlips() },
                { target -> nav.onNavigate(target, null) },
            )
        }
    }
}

@Composable
fun PaySlipScreen(
    id: String,
    nav: NavigationHandlers,
) {
    val store: PayrollViewModel = koinInject()
    val slipState by store.slipFlow().collectAsState()
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    var refreshing by remember { mutableStateOf(false) }
    var downloading by remember { mutableStateOf(false) }
    var downloadError by remember { mutableStateOf<String?>(null) }
    // On this screen a status change reloads only the slip with this id.
    val status = rememberMine(store, { store.loadPaySlip(id) })
    // Results loaded for another slip are not shown here.
    val slip = if (slipState.id == id) slipState.result else PayResult()
    LaunchedEffect(slip.loading) {
        if (!slip.loading) {
            refreshing = false
        }
    }
    // The title stays "Payslip" until the slip data has loaded.
    val title = slip.data?.let { PayFormatter.slipTitle(it) } ?: "Payslip"
    staffPage(title, nav.onBack) { pad ->
        if (PayNotMine(status, pad)) {
            return@staffPage
        }
        PullToRefreshBox(
            isRefreshing = refreshing && slip.loading,
            onRefresh = {
                refreshing = true
                store.loadPaySlip(id)
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            paySlipContent(
                slip,
                downloading,
                downloadError,
                pad,
                onDownload = {
                    scope.launch {
                        // Both flags are cleared or set before the request, so a retry hides the
                        // last error while it runs.
                        downloading = true
                        downloadError = null
                        // runCatching wraps the URL request and mapCatching wraps opening the URI,
                        // so a failure in either step ends in onFailure. An exception with no
                        // message leaves downloadError null. downloading is reset on both the
                        // success and failure paths.
                        runCatching { store.paySlipPdfUrl(id) }
                            .mapCatching { uriHandler.openUri(it) }
                            .onFailure { downloadError = it.message }
                        downloading = false
                    }
                },
            )
        }
    }
}

@Composable
fun IncentiveScreen(nav: NavigationHandlers) {
    val store: PayrollViewModel = koinInject()
    val incentiveState by store.incentiveFlow().collectAsState()
    // The month survives configuration changes. It starts as null, and that null is passed as-is
    // to loadIncentive.
    var month by rememberSaveable { mutableStateOf<String?>(null) }
    var refreshing by remember { mutableStateOf(false) }
    // The reload uses the month held in this composition when the rememberMine effect starts.
    val status = rememberMine(store, { store.loadIncentive(month) })
    // Results loaded for another month are not shown here.
    val incentive = if (incentiveState.month == month) incentiveState.result else PayResult()
    LaunchedEffect(incentive.loading) {
        if (!incentive.loading) {
            refreshing = false
        }
    }
    staffPage("My incentive", nav.onBack) { pad ->
        if (PayNotMine(status, pad)) {
            return@staffPage
        }
        PullToRefreshBox(
            isRefreshing = refreshing && incentive.loading,
            onRefresh = {
                refreshing = true
                store.loadIncentive(month)
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            incentiveContent(
                incentive,
                pad,
                onMonthSelected = { selected ->
                    month = selected
                    store.loadIncentive(selected)
                },
            )
        }
    }
}

@Composable
fun TeachingScreen(nav: NavigationHandlers) {
    val store: PayrollViewModel = koinInject()
    val teachingState by store.teachingFlow().collectAsState()
    var month by rememberSaveable { mutableStateOf<String?>(null) }
    var refreshing by remember { mutableStateOf(false) }
    // Same flow as IncentiveScreen: the current month is reloaded, and picking a month updates
    // month first and then loads it.
    val status = rememberMine(store, { store.loadTeaching(month) })
    // Results loaded for another month are not shown here.
    val teaching = if (teachingState.month == month) teachingState.result else PayResult()
    LaunchedEffect(teaching.loading) {
        if (!teaching.loading) {
            refreshing = false
        }
    }
    staffPage("My teaching pay", nav.onBack) { pad ->
        if (PayNotMine(status, pad)) {
            return@staffPage
        }
        PullToRefreshBox(
            isRefreshing = refreshing && teaching.loading,
            onRefresh = {
                refreshing = true
                store.loadTeaching(month)
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            teachingContent(
                teaching,
                pad,
                onMonthSelected = { selected ->
                    month = selected
                    store.loadTeaching(selected)
                },
            )
        }
    }
}

@Composable
fun AdvancesScreen(nav: NavigationHandlers) {
    val store: PayrollViewModel = koinInject()
    val advances by store.advancesFlow().collectAsState()
    var refreshing by remember { mutableStateOf(false) }
    // Advances are not filtered by id or month, so whatever the flow last held is shown.
    val status = rememberMine(store, { store.reloadAdvances() })
    LaunchedEffect(advances.loading) {
        if (!advances.loading) {
            refreshing = false
        }
    }
    staffPage("Advances and loans", nav.onBack) { pad ->
        if (PayNotMine(status, pad)) {
            return@staffPage
        }
        PullToRefreshBox(
            isRefreshing = refreshing && advances.loading,
            onRefresh = {
                refreshing = true
                store.reloadAdvances()
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Status is non-null once PayNotMine returns false, so the currency fallback only
            // serves the nullable type.
            advancesContent(advances, status?.currency ?: "", pad)
        }
    }
}

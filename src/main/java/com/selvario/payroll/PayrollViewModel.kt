/*
 * Keeps the pay screens' state in StateFlows. Each flow is filled by a coroutine on the store's
 * own scope, which calls PayrollApi and writes the EnrollResult back. Payslips come in pages:
 * reloadPaySlips starts again at page one and bumps a generation counter, and loadMorePaySlips
 * drops any answer that arrives after such a reload. The single payslip and the monthly pay are
 * keyed by id or month, so an answer for a key that is no longer asked for is ignored. On an
 * error, earlier data stays and is flagged stale.
 */
package com.selvario.payroll

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/**
 * The pay store the pay screens share (one for the app): status, payslips (paged), one payslip,
 * incentive and teaching pay by month, advances. A failed reload keeps the earlier data, marked stale.
 */
class PayrollViewModel(
    private val api: PayrollApi,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    /**
     * Null means no status has loaded yet, and refresh(false) relies on that to skip a second
     * fetch.
     */
    private val _status = MutableStateFlow<PayStatus?>(null)
    private val _payslips = MutableStateFlow(PayResult<List<PaySlipRow>>())
    private val _loadingMore = MutableStateFlow(false)
    private val _slip = MutableStateFlow(PayById<PaySlip>())
    private val _incentive = MutableStateFlow(PayByMonth<PayMonth>())
    private val _teaching = MutableStateFlow(PayByMonth<PayMonth>())
    private val _advances = MutableStateFlow(PayResult<PayAdvances>())

    /**
     * This is the page loadMorePaySlips asks for next. A successful first page sets it to 2, so
     * the second load-more asks for page 3.
     */
    private var nextPage = 1
    private var hasMore = false
    private var slipsJob: Job? = null
    /**
     * Counts reloads. A load-more captures it at launch and throws its answer away if a reload
     * happened in the meantime.
     */
    private var slipsGen = 0

    val status: StateFlow<PayStatus?> = _status.asStateFlow()
    val payslips: StateFlow<PayResult<List<PaySlipRow>>> = _payslips.asStateFlow()

    fun statusFlow(): StateFlow<PayStatus?> = status
    fun slipsFlow(): StateFlow<PayResult<List<PaySlipRow>>> = payslips
    fun loadingFlow(): StateFlow<Boolean> = _loadingMore.asStateFlow()
    fun slipFlow(): StateFlow<PayById<PaySlip>> = _slip.asStateFlow()
    fun incentiveFlow(): StateFlow<PayByMonth<PayMonth>> = _incentive.asStateFlow()
    fun teachingFlow(): StateFlow<PayByMonth<PayMonth>> = _teaching.asStateFlow()
    fun advancesFlow(): StateFlow<PayResult<PayAdvances>> = _advances.asStateFlow()

    /** More payslips wait on the server. */
    val canLoadMore: Boolean get() = hasMore

    /** Reads the pay status; with [force] false only when none is known yet. */
    fun refresh(force: Boolean = false) {
        // A failed fetch leaves the status null, so a later refresh(false) still tries again.
        if (!force && _status.value != null) return
        scope.launch {
            when (val result = api.status()) {
                is EnrollResult.Success -> _status.value = result.data ?: PayStatus()
                // An unknown status stays null; a known one is kept.
                is EnrollResult.Error -> Unit
            }
        }
    }

    fun loadPayslips() = reloadPaySlips()

    /** Loads the first page again. */
    fun reloadPaySlips() {
        // Cancelling the earlier first-page load keeps an old answer from overwriting the new one.
        // Bumping slipsGen does the same for a load-more already in flight, which this cancel does
        // not reach.
        slipsJob?.cancel()
        slipsGen++
        _loadingMore.value = false
        _payslips.update { it.copy(loading = true, error = null) }
        slipsJob = scope.launch {
            when (val result = api.paySlips(1, PAGE_SIZE)) {
                is EnrollResult.Success -> {
                    val page = result.data ?: PaySlipPage()
                    nextPage = 2
                    hasMore = page.hasMore
                    // A fresh PayResult clears loading, error and stale together, and it replaces
                    // the rows rather than appending to them.
                    _payslips.value = PayResult(page.items)
                }
                is EnrollResult.Error -> _payslips.update {
                    // Stale is set only when older rows exist, so a failed first load shows just
                    // the error.
                    it.copy(loading = false, error = result.message, stale = it.data != null)
                }
            }
        }
    }

    /** Adds the next page, when there is one and nothing else loads. */
    fun loadMorePaySlips() {
        // Returns without a call when there are no more pages, when a load-more is already
        // running, or when a first-page reload is in progress.
        if (!hasMore || _loadingMore.value || _payslips.value.loading) return
        _loadingMore.value = true
        val gen = slipsGen
        scope.launch {
            val result = api.paySlips(nextPage, PAGE_SIZE)
            // A reload since launch means this answer belongs to the old list, so it is dropped
            // before nextPage or the rows change.
            if (gen != slipsGen) return@launch
            when (result) {
                is EnrollResult.Success -> {
                    val page = result.data ?: PaySlipPage()
                    // nextPage moves on only after a success, so a failed page is asked for again
                    // on the next call.
                    nextPage++
                    hasMore = page.hasMore
                    _payslips.update { it.copy(data = it.data.orEmpty() + page.items, error = null) }
                }
                is EnrollResult.Error -> _payslips.update { it.copy(error = result.message) }
            }
            _loadingMore.value = false
        }
    }

    fun loadPaySlip(id: String) {
        // The earlier result is kept only when the same id loads again. A different id starts
        // empty, so the screen never shows another payslip's data while loading.
        _slip.update { current ->
            val kept = if (current.id == id) current.result else PayResult()
            PayById(id, kept.copy(loading = true, error = null))
        }
        scope.launch {
            val result = api.paySlip(id)
            _slip.update { current ->
                if (current.id != id) return@update current
                when (result) {
                    is EnrollResult.Success -> PayById(id, PayResult(result.data))
                    is EnrollResult.Error -> PayById(id, current.result.copy(
                        loading = false, error = result.message, stale = current.result.data != null))
                }
            }
        }
    }

    /** The link of the payslip's PDF; throws with the server's message when there is none. */
    suspend fun paySlipPdfUrl(id: String): String {
        val answer = download(id)
        // download builds an ok answer only when it has a link, so link is set past this check.
        if (!answer.ok) throw IllegalStateException(answer.message ?: "Could not get the PDF")
        return answer.link!!.url
    }

    /**
     * A success with no body becomes a failed PayDownload carrying its own message.
     */
    suspend fun download(id: String): PayDownload = when (val result = api.paySlipPdf(id)) {
        is EnrollResult.Success -> result.data?.let { PayDownload(true, it) } ?: PayDownload(false, message = "No PDF for this payslip")
        is EnrollResult.Error -> PayDownload(false, message = result.message)
    }

    fun loadIncentive(month: String?) = loadMonth(_incentive, month) { api.incentive(it) }

    fun loadTeaching(month: String?) = loadMonth(_teaching, month) { api.teaching(it) }

    fun reloadAdvances() {
        _advances.update { it.copy(loading = true, error = null) }
        scope.launch {
            when (val result = api.advances()) {
                is EnrollResult.Success -> _advances.value = PayResult(result.data ?: PayAdvances())
                is EnrollResult.Error -> _advances.update {
                    it.copy(loading = false, error = result.message, stale = it.data != null)
                }
            }
        }
    }

    /**
     * Shared by incentive and teaching pay, and keyed like loadPaySlip but by month, which may be
     * null. Null equals null, so reloading the default month keeps the data it already has.
     */
    private fun loadMonth(
        state: MutableStateFlow<PayByMonth<PayMonth>>,
        month: String?,
        fetch: suspend (String?) -> EnrollResult<PayMonth>,
    ) {
        state.update { current ->
            val kept = if (current.month == month) current.result else PayResult()
            PayByMonth(month, kept.copy(loading = true, error = null))
        }
        scope.launch {
            val result = fetch(month)
            state.update { current ->
                if (current.month != month) return@update current
                when (result) {
                    is EnrollResult.Success -> PayByMonth(month, PayResult(result.data))
                    is EnrollResult.Error -> PayByMonth(month, current.result.copy(
                        loading = false, error = result.message, stale = current.result.data != null))
                }
            }
        }
    }

    companion object {
        /**
         * The first page and every later page use this size.
         */
        const val PAGE_SIZE = 12
    }
}

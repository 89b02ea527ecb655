/*
 * Sends the staff tools' requests through two private helpers. get returns a decoded body, or null
 * on any failure, and send posts JSON and folds the answer into an EnrollResult. Most methods are
 * one-shot calls. Sales is the exception: it is held as a paged StaffList in a StateFlow, together
 * with a refunds filter and a currency, and loaded on the repository's own scope. loadSales starts
 * again at page one, moreSales appends, and fetchSales writes under a lock, skipping the write
 * when its job has been cancelled.
 */
package com.selvario.staff

import com.selvario.models.ErrorDataResponse
import enroll.EnrollResult
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.Base64

/**
 * Envelope for list answers of the form items plus an array. A missing items field decodes as an
 * empty list.
 */
@Serializable
private data class Items<T>(val items: List<T> = emptyList())

/**
 * The staff tools' calls to the institute's server: payment proofs to review, enrolments, the
 * teacher's classes, courses and papers, and the sales and payouts of the staff member's share.
 */
class EnrollRepository(private val client: HttpClient) {

    /**
     * Sales loads run here rather than in a caller's scope, so stop can cancel them.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _sales = MutableStateFlow(StaffList<StaffPayout>())
    private val _refundsOnly = MutableStateFlow(false)
    /**
     * The currency shown until a sales page reports its own.
     */
    private val _currency = MutableStateFlow("NPR")
    /**
     * The page fetchSales asks for next. It grows only after a page has been written.
     */
    private var salesPage = 1
    private var salesJob: Job? = null

    val sales: StateFlow<StaffList<StaffPayout>> = _sales.asStateFlow()
    val refundsOnly: StateFlow<Boolean> = _refundsOnly.asStateFlow()
    val currency: StateFlow<String> = _currency.asStateFlow()

    /**
     * Null means the call or the decoding failed, while an empty list means the server sent none.
     */
    suspend fun payments(): List<StaffPayment>? = get<Items<StaffPayment>>("api/staff/payments")?.items

    suspend fun payment(id: String): StaffPayment? = get("api/staff/payments/$id")

    suspend fun approve(id: String, body: StaffApproveBody): EnrollResult = send("api/staff/payments/$id/approve") {
        setBody(body)
    }

    suspend fun reject(id: String, reason: String): EnrollResult = send("api/staff/payments/$id/reject") {
        setBody(buildJsonObject { put("reason", reason) })
    }

    suspend fun students(query: String): List<StaffStudent>? =
        get<Items<StaffStudent>>("api/staff/students") { parameter("q", query) }?.items

    suspend fun products(type: String): List<StaffProduct>? =
        get<Items<StaffProduct>>("api/staff/products") { parameter("type", type) }?.items

    /** Enrols a student; the proof photo goes along as Base64. */
    suspend fun enroll(request: EnrollRequest): EnrollResult = send("api/staff/enroll", answer = true) {
        // The let-wrapped fields are left out of the JSON when they are null.
        setBody(buildJsonObject {
            put("type", request.type)
            put("studentId", request.studentId)
            put("productId", request.productId)
            put("planId", request.planId)
            request.paidAmount?.let { put("paidAmount", it) }
            request.balanceAmount?.let { put("balanceAmount", it) }
            put("accessNow", request.accessNow)
            request.dueDate?.let { put("dueDate", it) }
            put("method", request.method)
            request.txn?.let { put("txn", it) }
            request.note?.let { put("note", it) }
            // The proof bytes go as standard Base64 text inside the JSON.
            request.proof?.let { put("proof", Base64.getEncoder().encodeToString(it)) }
        })
    }

    /** Starts the meeting of class [classId]; the answer carries its links. */
    suspend fun enroll(classId: String): EnrollResult = send("api/staff/classes/$classId/start", start = true) {}

    suspend fun savePhoto(transactionId: String?, photo: ByteArray?): EnrollResult =
        send("api/staff/enroll/$transactionId/photo") {
            // The photo goes Base64-encoded. A null photo is put as a JSON null.
            setBody(buildJsonObject { put("photo", photo?.let { Base64.getEncoder().encodeToString(it) }) })
        }

    suspend fun classes(): List<StaffClass>? = get<Items<StaffClass>>("api/staff/classes")?.items

    suspend fun courses(): List<StaffCourse>? = get<Items<StaffCourse>>("api/staff/courses")?.items

    suspend fun papers(): List<StaffTestWaiting>? = get<Items<StaffTestWaiting>>("api/staff/papers")?.items

    suspend fun paperQueue(testId: String): List<StaffQueueRow>? = get<Items<StaffQueueRow>>("api/staff/papers/$testId")?.items

    suspend fun payouts(): StaffPage<StaffPayout>? = get("api/staff/payouts")

    /** Loads the first page of sales again. */
    fun loadSales() {
        // The lock makes the cancel, the page reset and the new launch one step, matching the lock
        // fetchSales writes under.
        synchronized(this) {
            salesJob?.cancel()
            salesPage = 1
            _sales.update { it.copy(loading = true, failed = false) }
            salesJob = scope.launch { fetchSales(replace = true) }
        }
    }

    fun moreSales() {
        val now = _sales.value
        // Loading also covers a reload, because loadSales sets it, so a load-more never runs
        // alongside a first-page load.
        if (now.loading || !now.hasMore) return
        // Setting loading before the launch keeps a second moreSales from starting another fetch.
        _sales.value = now.copy(loading = true)
        salesJob = scope.launch { fetchSales(replace = false) }
    }

    fun setRefundsOnly(refundsOnly: Boolean) {
        // Changing the filter starts again at page one, since the rows shown so far belong to the
        // old filter.
        _refundsOnly.value = refundsOnly
        loadSales()
    }

    /** Stops the loads still running (the home screen calls it as it goes). */
    suspend fun stop() {
        // Cancels the running children but not the scope itself, so loadSales can launch on it
        // again later.
        scope.coroutineContext.cancelChildren()
    }

    private suspend fun fetchSales(replace: Boolean) {
        // Captured before the network call, so the check after it can tell whether this load was
        // cancelled while it waited.
        val job = currentCoroutineContext()[Job]
        val page = get<StaffPage<StaffPayout>>("api/staff/sales") {
            parameter("page", salesPage)
            parameter("refundsOnly", _refundsOnly.value)
        }
        synchronized(this) {
            // A cancelled job means loadSales has begun a newer load, and writing here would mix
            // old rows into the new list.
            if (job?.isActive == false) return
            if (page == null) {
                // A failure keeps the rows already shown and only marks the list failed.
                _sales.update { it.copy(loading = false, failed = true) }
                return
            }
            salesPage++
            _currency.value = page.currency
            // After two pages, a third page's rows are appended to theirs; with replace, page
            // one's rows take the place of whatever was shown. Loading and failed are cleared, and
            // hasMore comes from the page.
            _sales.update { StaffList(if (replace) page.items else it.items + page.items, false, false, page.hasMore) }
        }
    }

    private suspend inline fun <reified T> get(path: String, crossinline block: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {}): T? {
        val response = try {
            client.get(path) { block() }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of treating it as a failed
            // call.
            throw e
        } catch (e: Exception) {
            return null
        }
        // A non-success status or a body that fails to decode also gives null, the same as a
        // network error.
        return if (response.status.isSuccess()) runCatching { response.body<T>() }.getOrNull() else null
    }

    private suspend inline fun send(
        path: String,
        answer: Boolean = false,
        start: Boolean = false,
        crossinline block: io.ktor.client.request.HttpRequestBuilder.() -> Unit,
    ): EnrollResult {
        val response: HttpResponse = try {
            client.post(path) {
                // Every send is a JSON POST, and the block adds the body.
                contentType(ContentType.Application.Json)
                block()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return EnrollResult.EnrollFailure("Could not reach the server. Check your connection.")
        }
        if (!response.status.isSuccess()) {
            val error = runCatching { response.body<ErrorDataResponse>() }.getOrNull()
            // The server's message and title are used when its ErrorDataResponse decodes;
            // otherwise the HTTP status text is used.
            return EnrollResult.EnrollFailure(error?.message ?: response.status.description, error?.title)
        }
        // The answer or meeting body is decoded only when the caller asks for it. A body that
        // fails to decode becomes null, while the result is still a success.
        return EnrollResult.EnrollSuccess(
            answer = if (answer) runCatching { response.body<EnrollAnswer>() }.getOrNull() else null,
            start = if (start) runCatching { response.body<MeetingStart>() }.getOrNull() else null,
        )
    }
}

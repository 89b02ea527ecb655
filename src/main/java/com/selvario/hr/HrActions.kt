package com.selvario.hr

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

@Serializable
private data class HrDecision(val approve: Boolean, val note: String)

/** The staff pages' store: the user's work profile, requests and team, read from the institute's server. */
class HrActions(private val client: HttpClient, private val staff: HrStaff) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** A request as its page shows it, with the state of the last decision or take-back. */
    data class RequestDetail(
        val requestId: String,
        val request: HrListState<HrRequest> = HrListState(loading = true),
        val action: ActionState = ActionState(),
    )

    /** A decision or take-back: running, done (with what to tell) or failed. */
    data class ActionState(val done: String? = null, val error: String? = null, val busy: Boolean = false)

    /** The outcome of a call that changes something. */
    data class Outcome(val ok: Boolean, val statusCode: Int = 0, val message: String? = null, val value: HrLink? = null)

    /** The outcome of a profile change: [value] on success, else the server's [message] and status [code]. */
    data class HrChangeResult<T>(val ok: Boolean, val message: String? = null, val code: Int = 0, val value: T? = null) {
        val isSuccess: Boolean get() = ok
    }

    private val _me = MutableStateFlow(HrListState<HrMe>())
    private val _mine = MutableStateFlow(HrListState<List<HrRequest>>())
    private val _waiting = MutableStateFlow(HrListState<List<HrRequest>>())
    private val _team = MutableStateFlow(HrListState<HrTeam>())
    private val _request = MutableStateFlow(RequestDetail(""))
    private val _documents = MutableStateFlow(HrListState<HrDocuments>())

    val meState: StateFlow<HrListState<HrMe>> = _me.asStateFlow()
    val team: StateFlow<HrListState<HrTeam>> = _team.asStateFlow()

    fun statusFlow(): StateFlow<HrStatus?> = staff.status
    fun meFlow(): StateFlow<HrListState<HrMe>> = meState
    fun b(): StateFlow<HrListState<HrMe>> = meState

    /** The requests waiting for the user's answer, as the profile page counts them. */
    fun teamFlow(): StateFlow<HrListState<List<HrRequest>>> = f()

    /** The user's own requests. */
    fun e(): StateFlow<HrListState<List<HrRequest>>> = _mine.asStateFlow()

    /** The requests waiting for the user's answer. */
    fun f(): StateFlow<HrListState<List<HrRequest>>> = _waiting.asStateFlow()

    /** The request that its page shows. */
    fun g(): StateFlow<RequestDetail> = _request.asStateFlow()

    /** Reads the staff status again when [on]. */
    fun setRefreshing(on: Boolean) {
        if (on) scope.launch { staff.refresh() }
    }

    fun loadMe(): Job = load(_me) { get<HrMe>("api/hr/me") }
    fun refreshMe(): Job = loadMe()

    /** Reads the profile and the waiting requests, which the profile page counts. */
    fun finishOnboardingTask(): Job = scope.launch { loadMe().join(); c().join() }

    fun loadRequests(): Job = c()
    fun a(): Job = load(_mine) { get<HrRequests>("api/hr/requests?box=mine").map { it.items } }
    fun c(): Job = load(_waiting) { get<HrRequests>("api/hr/requests?box=waiting").map { it.items } }
    fun refreshMyRequests(): Job = a()
    fun refreshAllRequests(): Job = c()

    fun loadTeam(): Job = load(_team) { get<HrTeam>("api/hr/team") }

    /** The user's documents. */
    fun state(): StateFlow<HrListState<HrDocuments>> = _documents.asStateFlow()

    fun refreshDocuments(): Job = load(_documents) { get<HrDocuments>("api/hr/documents") }

    /** A link that opens document [id]'s file. */
    suspend fun openDocument(id: String): Outcome = when (val r = get<HrLink>("api/hr/documents/$id/open")) {
        is EnrollResult.Success -> Outcome(true, value = r.data)
        is EnrollResult.Error -> Outcome(false, r.code, r.message)
    }

    /** Removes document [id]; the list becomes what is left. */
    suspend fun removeDocument(id: String): Outcome = when (val r = call<HrDocuments> { client.post("api/hr/documents/$id/remove") }) {
        is EnrollResult.Success -> { _documents.value = HrListState(r.data); Outcome(true) }
        is EnrollResult.Error -> Outcome(false, r.code, r.message)
    }

    /** Asks for [change]: fields that change at once are saved, the rest wait for approval as a request. */
    suspend fun requestChange(change: HrChange): HrChangeResult<HrChangeAnswer> {
        val r = call<HrChangeAnswer> { client.post("api/hr/me/change") { contentType(ContentType.Application.Json); setBody(change) } }
        return when (r) {
            is EnrollResult.Success -> { loadMe(); a(); HrChangeResult(true, value = r.data) }
            is EnrollResult.Error -> HrChangeResult(false, r.message, r.code)
        }
    }

    fun loadRequest(id: String): Job {
        if (_request.value.requestId != id) _request.value = RequestDetail(id)
        return scope.launch { readRequest(id) }
    }

    private suspend fun readRequest(id: String) {
        val r = get<HrRequest>("api/hr/requests/$id")
        _request.update { d ->
            if (d.requestId != id) d else d.copy(request = when (r) {
                is EnrollResult.Success -> HrListState(r.data)
                is EnrollResult.Error -> d.request.copy(loading = false, failed = true, errorMessage = r.message)
            })
        }
    }

    /** Approves or does not approve request [id] with [note]; says what happened. */
    suspend fun decide(id: String, approve: Boolean, note: String): String? {
        val r = act(id, if (approve) "Approved" else "Not approved") { client.post("api/hr/requests/$id/decide") { contentType(ContentType.Application.Json); setBody(HrDecision(approve, note)) } }
        return if (r.ok) null else r.message
    }

    /** The team report's text, to share. */
    data class Report(val text: String) : HrShared

    /** The report of [range] (days read in [zone]) on the people the user leads, or on [person] alone when given. */
    suspend fun shareReport(range: HrRange, person: String?, zone: String): HrShared {
        val path = "api/hr/team/report?from=${range.from}&to=${range.to}&zone=${zone.encodeURLParameter()}" + (person?.let { "&person=${it.encodeURLParameter()}" } ?: "")
        return when (val r = get<HrReportText>(path)) {
            is EnrollResult.Success -> Report(r.data?.text.orEmpty())
            is EnrollResult.Error -> Failed(HrProblem(r.code, r.message))
        }
    }

    /** Takes back the user's own request [id]; says what happened. */
    suspend fun withdraw(id: String): String? {
        val r = act(id, "Taken back") { client.post("api/hr/requests/$id/withdraw") }
        return if (r.ok) null else r.message
    }

    private suspend fun act(id: String, said: String, send: suspend () -> HttpResponse): Outcome {
        _request.update { if (it.requestId == id) it.copy(action = ActionState(busy = true)) else it }
        val r = call<HrRequest> { send() }
        val outcome = when (r) {
            is EnrollResult.Success -> Outcome(true)
            is EnrollResult.Error -> Outcome(false, r.code, r.message)
        }
        _request.update { d ->
            if (d.requestId != id) d
            else if (r is EnrollResult.Success) d.copy(request = HrListState(r.data), action = ActionState(done = said))
            else d.copy(action = ActionState())
        }
        // The lists change with the request.
        a(); c()
        return outcome
    }

    private fun <T> load(flow: MutableStateFlow<HrListState<T>>, read: suspend () -> EnrollResult<T>): Job {
        flow.update { it.copy(loading = true) }
        return scope.launch {
            flow.value = when (val r = read()) {
                is EnrollResult.Success -> HrListState(r.data)
                // A failed read keeps what was read before, marked as saved.
                is EnrollResult.Error -> flow.value.copy(loading = false, failed = true, errorMessage = r.message, stale = flow.value.data != null)
            }
        }
    }

    private fun <T, R> EnrollResult<T>.map(f: (T) -> R): EnrollResult<R> = when (this) {
        is EnrollResult.Success -> EnrollResult.Success(data?.let(f))
        is EnrollResult.Error -> this
    }

    private suspend inline fun <reified T> get(path: String): EnrollResult<T> = call { client.get(path) }
}

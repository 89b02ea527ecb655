package com.selvario.hr

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import network.EnrollResult
import network.primaryClientQualifier
import org.koin.dsl.module

@Serializable
data class PlanInfos(val items: List<PlanInfo> = emptyList())

/** The calendar calls to the institute's server for the signed-in user. */
class CalendarApi(private val client: HttpClient) {
    suspend fun config(): EnrollResult<CalConfig> = call { client.get("api/hr/calendar/config") }

    suspend fun days(from: String?, to: String?): EnrollResult<CalDays> = call {
        client.get("api/hr/calendar") {
            if (from != null) url.parameters.append("from", from)
            if (to != null) url.parameters.append("to", to)
        }
    }

    suspend fun today(): EnrollResult<CalToday> = call { client.get("api/hr/calendar/today") }

    suspend fun changed(): EnrollResult<PlanInfos> = call { client.get("api/hr/calendar/changed") }

    suspend fun plan(id: String): EnrollResult<PlanView> = call { client.get("api/hr/plans/$id") }

    suspend fun status(): EnrollResult<HrStatus> = call { client.get("api/hr/status") }

    suspend fun waiting(): EnrollResult<HrWaiting> = call { client.get("api/hr/requests/waiting") }
}

/**
 * The school calendar store the calendar screens and the home card share: the settings, today's
 * summary, the days of the chosen range, the changed teaching plans and one plan. A failed reload
 * keeps what was read before and marks it stale.
 */
class CalendarController(
    private val api: CalendarApi,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    /** One plan as the plan screen reads it. */
    data class PlanLoadState(val id: String = "", val state: CalLoad<PlanView> = CalLoad(), val removed: Boolean = false) {
        val load: CalLoad<PlanView> get() = state
        val status: CalLoad<PlanView> get() = state
        val result: CalLoad<PlanView> get() = state
    }

    private val _config = MutableStateFlow<CalConfig?>(null)
    private val _today = MutableStateFlow(CalLoad<CalToday>())
    private val _loadState = MutableStateFlow(CalendarLoadState())
    private val _plans = MutableStateFlow<Map<String, PlanInfo>>(emptyMap())
    private val _changed = MutableStateFlow<Set<String>>(emptySet())
    private val _plan = MutableStateFlow(PlanLoadState())
    private var range: Pair<String?, String?> = null to null

    val config: StateFlow<CalConfig?> = _config.asStateFlow()
    val today: StateFlow<CalLoad<CalToday>> = _today.asStateFlow()
    val loadState: StateFlow<CalendarLoadState> = _loadState.asStateFlow()
    val plans: StateFlow<Map<String, PlanInfo>> = _plans.asStateFlow()
    val planChanged: StateFlow<Set<String>> = _changed.asStateFlow()
    val plan: StateFlow<PlanLoadState> = _plan.asStateFlow()

    suspend fun refreshConfig() {
        val r = api.config()
        if (r is EnrollResult.Success) _config.value = r.data ?: CalConfig()
    }

    suspend fun refreshToday() {
        _today.update { it.copy(loading = true) }
        _today.value = when (val r = api.today()) {
            is EnrollResult.Success -> CalLoad(r.data)
            is EnrollResult.Error -> _today.value.copy(loading = false, failed = true, error = r.message)
        }
        val changed = api.changed()
        if (changed is EnrollResult.Success) {
            val items = changed.data?.items.orEmpty()
            _plans.value = items.associateBy { it.id }
            _changed.value = items.map { it.id }.toSet()
        }
    }

    fun setLoading(loading: Boolean) = _loadState.update { it.copy(loading = loading) }

    /** Reads the days from [start] to [end] (the server picks the current month without them). */
    fun select(start: String? = null, end: String? = null) {
        range = start to end
        scope.launch { loadDays() }
    }

    /** Reads the chosen range, the settings and today again. */
    fun refresh() {
        scope.launch {
            refreshConfig()
            loadDays()
            refreshToday()
        }
    }

    private suspend fun loadDays() {
        val (start, end) = range
        _loadState.update { it.copy(loading = true) }
        when (val r = api.days(start, end)) {
            is EnrollResult.Success -> {
                val days = r.data ?: CalDays()
                _loadState.value = CalendarLoadState(
                    days = days.days.associateBy { it.date },
                    today = days.today,
                    title = start?.let { DateWindow.of(it)?.title }.orEmpty(),
                )
            }
            is EnrollResult.Error -> _loadState.update {
                it.copy(loading = false, failed = true, stale = it.days.isNotEmpty(), message = r.message)
            }
        }
    }

    /** Reads the plan [id]; a plan the server no longer gives is marked failed with its reason. */
    fun load(id: String) {
        _plan.update { if (it.id == id) it.copy(state = it.state.copy(loading = true)) else PlanLoadState(id, CalLoad(loading = true)) }
        scope.launch {
            val r = api.plan(id)
            if (_plan.value.id != id) return@launch
            _plan.value = when (r) {
                is EnrollResult.Success -> PlanLoadState(id, CalLoad(r.data))
                is EnrollResult.Error -> PlanLoadState(id, _plan.value.state.copy(loading = false, failed = true, error = r.message), removed = r.code == 404)
            }
        }
    }

    fun refresh(planId: String) = load(planId)
}

/** Whether the HR side is on for the school and the user is an active staff member; the staff pages
 *  read the same as staffSideOn and serverLinked, and what the user may do there. */
@Serializable
data class HrStatus(
    val enabled: Boolean = false,
    val staffActive: Boolean = false,
    val staffSideOn: Boolean = false,
    val serverLinked: Boolean = false,
    val isActive: Boolean = false,
    val profileEditable: Boolean = false,
    val requestsEnabled: Boolean = false,
)

/** The requests that wait for the user's answer. */
@Serializable
data class HrWaiting(val items: List<JsonObject> = emptyList())

/** The signed-in user's staff status and the requests waiting for them, as the home cards read them. */
class HrStaff(private val api: CalendarApi) {
    private val _status = MutableStateFlow<HrStatus?>(null)
    private val _requests = MutableStateFlow(CalLoad<List<JsonObject>>())
    private var roomsRead = false

    val status: StateFlow<HrStatus?> = _status.asStateFlow()
    val requests: StateFlow<CalLoad<List<JsonObject>>> = _requests.asStateFlow()

    /** Reads the staff status again; a failed read keeps the last one. */
    suspend fun refresh() {
        val r = api.status()
        if (r is EnrollResult.Success) _status.value = r.data ?: HrStatus()
    }

    /** Reads the waiting requests once. */
    suspend fun ensureRooms() {
        if (roomsRead) return
        roomsRead = true
        _requests.value = when (val r = api.waiting()) {
            is EnrollResult.Success -> CalLoad(r.data?.items.orEmpty())
            is EnrollResult.Error -> { roomsRead = false; CalLoad(failed = true, error = r.message) }
        }
    }
}

/** The calendar's store. Needs networkModule. */
val calendarModule = module {
    single { CalendarApi(get(primaryClientQualifier())) }
    single { CalendarController(get()) }
    single { HrStaff(get()) }
    single { HrActions(get(primaryClientQualifier()), get()) }
}

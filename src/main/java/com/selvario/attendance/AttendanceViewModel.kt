package com.selvario.attendance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import network.EnrollResult

/**
 * The attendance store the attendance screens and cards share (one for the app): the user's status
 * and permissions, a student's classes, a staff member's days and leave, and the team's requests.
 * A failed reload keeps the earlier data. A send while another is running answers [BUSY].
 */
class AttendanceViewModel(
    private val api: AttendanceApi,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    private val _status = MutableStateFlow<AttStatus?>(null)
    private val _info = MutableStateFlow(StudentInfo())
    private val _me = MutableStateFlow(AttLoad<AttMe>())
    private val _requests = MutableStateFlow(TeamRequests())
    private val _team = MutableStateFlow(AttLoad<TeamRequests>())
    private val sending = Mutex()

    val status: StateFlow<AttStatus?> = _status.asStateFlow()
    val info: StateFlow<StudentInfo> = _info.asStateFlow()
    val me: StateFlow<AttLoad<AttMe>> = _me.asStateFlow()
    val requests: StateFlow<TeamRequests> = _requests.asStateFlow()
    val team: StateFlow<AttLoad<TeamRequests>> = _team.asStateFlow()

    /** Reads the status and permissions; an unknown status stays as it was. */
    suspend fun refresh() {
        val r = api.status()
        if (r is EnrollResult.Success) _status.value = r.data ?: AttStatus()
    }

    /** Loads what the permissions show: the student's classes, my days, the team's requests. */
    suspend fun reload() {
        val can = _status.value?.takeIf { it.isOn }?.can() ?: return
        if (can.isMine) loadClasses()
        if (can.isOther) loadMe()
        if (can.isTeam) loadTeam()
    }

    fun reloadLater() {
        scope.launch { refresh(); reload() }
    }

    /** A student may enter a class code while one of the student's classes takes codes. */
    fun canEnterCode(): Boolean = _status.value?.can?.isMine == true && _info.value.classes.data?.isOpen == true

    suspend fun loadClasses() {
        _info.update { it.copy(classes = it.classes.copy(loading = true)) }
        when (val r = api.myClasses()) {
            is EnrollResult.Success -> _info.value = StudentInfo(classes = AttLoad(r.data ?: MyClasses()))
            is EnrollResult.Error ->
                if (r.code == 403) _info.value = StudentInfo(other = r.message, classes = AttLoad())
                else _info.update { it.copy(classes = it.classes.copy(loading = false, error = r.message)) }
        }
    }

    suspend fun loadMe() {
        _me.update { it.copy(loading = true) }
        _me.value = when (val r = api.me()) {
            is EnrollResult.Success -> AttLoad(r.data ?: AttMe())
            is EnrollResult.Error -> _me.value.copy(loading = false, error = r.message)
        }
    }

    suspend fun loadTeam() {
        _team.update { it.copy(loading = true) }
        when (val r = api.team()) {
            is EnrollResult.Success -> setTeam(r.data ?: TeamRequests())
            is EnrollResult.Error -> _team.update { it.copy(loading = false, error = r.message) }
        }
    }

    private fun setTeam(team: TeamRequests) {
        _requests.value = team
        _team.value = AttLoad(team)
    }

    /** Enters a class code: (true, what was marked) or (false, why not). */
    suspend fun submit(code: String): Pair<Boolean, String> {
        if (!sending.tryLock()) return false to BUSY
        try {
            return when (val r = api.enterCode(code.trim())) {
                is EnrollResult.Success -> {
                    loadClasses()
                    val answer = r.data ?: CodeAnswer()
                    answer.ok to answer.message
                }
                is EnrollResult.Error -> false to (r.message ?: "The code was not taken.")
            }
        } finally {
            sending.unlock()
        }
    }

    /** Asks for a correction of a day; null once sent, else why not. */
    suspend fun submit(input: CorrectionInput): String? = send({ api.correction(input) }) { loadMe() }

    /** Asks for leave; null once sent, else why not. */
    suspend fun submit(input: LeaveInput): String? = send({ api.leave(input) }) { loadMe() }

    suspend fun cancelLeave(id: String): String? = send({ api.cancelLeave(id) }) { loadMe() }

    suspend fun cancelRequest(id: String): String? = send({ api.cancelCorrection(id) }) { loadMe() }

    /** Approves or declines a request of the team; the text to show. */
    suspend fun decide(isLeave: Boolean, id: String, approve: Boolean, note: String): String {
        if (!sending.tryLock()) return BUSY
        try {
            return when (val r = api.decide(isLeave, id, Decision(approve, note.trim()))) {
                is EnrollResult.Success -> {
                    setTeam(r.data ?: TeamRequests())
                    if (approve) "Approved." else "Not approved."
                }
                is EnrollResult.Error -> r.message ?: "The decision was not saved."
            }
        } finally {
            sending.unlock()
        }
    }

    private suspend fun <T> send(call: suspend () -> EnrollResult<T>, after: suspend () -> Unit): String? {
        if (!sending.tryLock()) return BUSY
        try {
            return when (val result = call()) {
                is EnrollResult.Success -> { after(); null }
                is EnrollResult.Error -> result.message ?: "It was not sent."
            }
        } finally {
            sending.unlock()
        }
    }

    companion object {
        /** The answer while another send still runs. */
        const val BUSY = "One moment\u2026"
    }
}

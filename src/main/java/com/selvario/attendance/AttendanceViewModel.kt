/*
 * Holds the attendance screens' state as StateFlows that AttendanceApi results fill. refresh reads
 * the status, and reload then loads only the parts whose permissions are on. Each load first sets
 * a loading flag. It then replaces the data on success, or keeps the old data with the error
 * message on failure. Every send (codes, corrections, leave, decisions, new classes) shares one
 * Mutex taken with tryLock, so a second send while one runs answers BUSY instead of waiting. The
 * teacher part keeps the chosen day's class list and the one class open on the roll or door page.
 * Changes to that class update the door state and then reload the list.
 */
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
    /**
     * Stays null until refresh gets a success; reload returns early and load(false) keeps
     * refreshing while it is null.
     */
    private val _status = MutableStateFlow<AttStatus?>(null)
    private val _info = MutableStateFlow(StudentInfo())
    private val _me = MutableStateFlow(AttLoad<AttMe>())
    private val _requests = MutableStateFlow(TeamRequests())
    private val _team = MutableStateFlow(AttLoad<TeamRequests>())
    /**
     * Shared by every send path. tryLock never suspends, so a tap during a send gets BUSY instead
     * of queuing a second request.
     */
    private val sending = Mutex()

    val status: StateFlow<AttStatus?> = _status.asStateFlow()
    val info: StateFlow<StudentInfo> = _info.asStateFlow()
    val me: StateFlow<AttLoad<AttMe>> = _me.asStateFlow()
    val requests: StateFlow<TeamRequests> = _requests.asStateFlow()
    val team: StateFlow<AttLoad<TeamRequests>> = _team.asStateFlow()

    /** Reads the status and permissions; an unknown status stays as it was. */
    suspend fun refresh() {
        val r = api.status()
        // A success without a body becomes a default AttStatus, so after the first success the
        // status is never null again; an Error leaves the previous value in place.
        if (r is EnrollResult.Success) _status.value = r.data ?: AttStatus()
    }

    /** Loads what the permissions show: the student's classes, my days, the team's requests. */
    suspend fun reload() {
        // Loads nothing when the status is null or isOn is false. The loads that do run go one
        // after another in this coroutine.
        val can = _status.value?.takeIf { it.isOn }?.can() ?: return
        if (can.isMine) loadMyClasses()
        if (can.isOther) loadMe()
        if (can.isTeam) loadTeam()
    }

    fun reloadLater() {
        // refresh runs first so that reload reads the fresh permissions.
        scope.launch { refresh(); reload() }
    }

    /** A student may enter a class code while one of the student's classes takes codes. */
    fun canEnterCode(): Boolean = _status.value?.can?.isMine == true && _info.value.classes.data?.isOpen == true

    suspend fun loadMyClasses() {
        // Only the loading flag changes here, so the old classes stay visible until the answer
        // arrives.
        _info.update { it.copy(classes = it.classes.copy(loading = true)) }
        // A 403 replaces the whole StudentInfo, with its message in other and empty classes. Any
        // other error keeps the earlier classes, with loading off and the error set.
        when (val r = api.myClasses()) {
            is EnrollResult.Success -> _info.value = StudentInfo(classes = AttLoad(r.data ?: MyClasses()))
            is EnrollResult.Error ->
                if (r.code == 403) _info.value = StudentInfo(other = r.message, classes = AttLoad())
                else _info.update { it.copy(classes = it.classes.copy(loading = false, error = r.message)) }
        }
    }

    suspend fun loadMe() {
        _me.update { it.copy(loading = true) }
        // The error branch reads _me.value again after the call, so it keeps the current data and
        // only turns loading off and sets the error.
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

    /**
     * Keeps requests and team holding the same TeamRequests. decide also writes through here, so
     * after a decision both flows show the list the server returned.
     */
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
                    // The student's classes reload while the lock is still held, so the list and
                    // canEnterCode reflect the new mark before the answer returns.
                    loadMyClasses()
                    val answer = r.data ?: CodeAnswer()
                    answer.ok to answer.message
                }
                is EnrollResult.Error -> false to (r.message ?: "The code was not taken.")
            }
        } finally {
            // Unlocking in finally means an exception from the call cannot leave every later send
            // answering BUSY.
            sending.unlock()
        }
    }

    /** Asks for a correction of a day; null once sent, else why not. */
    suspend fun submit(input: CorrectionInput): String? = send({ api.correction(input) }) { loadMe() }

    /** Asks for leave; null once sent, else why not. */
    suspend fun submit(input: LeaveInput): String? = send({ api.leave(input) }) { loadMe() }

    /**
     * Takes the same send path as corrections and leave: null after my days reload, BUSY while
     * another send runs, otherwise the server's message.
     */
    suspend fun cancelLeave(id: String): String? = send({ api.cancelLeave(id) }) { loadMe() }

    suspend fun cancelRequest(id: String): String? = send({ api.cancelCorrection(id) }) { loadMe() }

    /** Approves or declines a request of the team; the text to show. */
    suspend fun decide(isLeave: Boolean, id: String, approve: Boolean, note: String): String {
        // On success the response already carries the team's lists, which replace both flows
        // without a separate loadTeam.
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

    // ---- teacher ----

    /** A teacher's classes of [day] (null: today). */
    data class ClassesUiState(val day: String? = null, val result: AttLoad<ClassList> = AttLoad()) {
        val status: AttLoad<ClassList> get() = result
        val error: String? get() = result.error
        /**
         * Prefers the date the server returned and falls back to the asked day, which is null for
         * today.
         */
        val date: String? get() = result.data?.date ?: day
        /**
         * Each read wraps the current list, or an empty ClassList, in an already computed Lazy.
         */
        val classes: Lazy<ClassList> get() = lazyOf(result.data ?: ClassList())
    }

    /** The class open on the roll or door page ([className] is its id) and what the last call said. */
    data class DoorInfo(
        val className: String = "",
        val session: ClassSession? = null,
        val rows: List<RollRow> = emptyList(),
        val error: String? = null,
        val cooldownUntil: Long = 0,
    ) {
        val isEmpty: Boolean get() = session == null
        val isOpen: Boolean get() = session?.isOpen == true
        val teacherKey: String get() = className
        fun code(): String? = error
        fun warning(): String? = error
        fun roll(): List<RollRow> = rows
        fun studentRows(): List<RollRow> = rows
        @androidx.compose.runtime.Composable
        fun errorColor(): androidx.compose.ui.graphics.Color = androidx.compose.material3.MaterialTheme.colorScheme.error
    }

    private val _classes = MutableStateFlow(ClassesUiState())
    private val _door = MutableStateFlow(DoorInfo())
    val classes: StateFlow<ClassesUiState> = _classes.asStateFlow()
    val doorInfo: StateFlow<DoorInfo> = _door.asStateFlow()
    val state: StateFlow<AttStatus?> get() = status
    /**
     * Holds the message of the last 409 from createClass. reset and consumeConflict both set it
     * back to null.
     */
    var lastConflictChubId: String? = null
        private set

    fun attState(): StateFlow<AttStatus?> = status

    fun doorInfo(): StateFlow<DoorInfo> = doorInfo

    fun load(force: Boolean) {
        // With force false, the status is read only while none has been read yet; reload is not
        // called here.
        if (force || _status.value == null) scope.launch { refresh() }
    }

    fun reset() {
        lastConflictChubId = null
    }

    fun consumeConflict() {
        lastConflictChubId = null
    }

    /**
     * The default reuses the day on screen, so the argumentless call from change reloads whatever
     * day is shown.
     */
    fun loadClasses(day: String? = _classes.value.day) {
        _classes.update { it.copy(day = day, result = it.result.copy(loading = true)) }
        scope.launch {
            val r = api.classes(day)
            _classes.update {
                // An answer for a day the user has since left is dropped. For example, ask for day
                // A, then switch to B: A's answer finds day B and leaves the state unchanged.
                // Anything that is not a Success is handled as an Error.
                if (it.day != day) it
                else if (r is EnrollResult.Success) it.copy(result = AttLoad(r.data ?: ClassList()))
                else it.copy(result = it.result.copy(loading = false, error = (r as EnrollResult.Error).message))
            }
        }
    }

    /**
     * Returns the error message, or "" when there is none; openDoor and closeDoor hand this text
     * to the screen.
     */
    private fun setDoor(id: String, r: EnrollResult<ClassDetail>): String {
        val message = (r as? EnrollResult.Error)?.message
        _door.update { old ->
            val base = if (old.className == id) old else DoorInfo(id)
            val d = (r as? EnrollResult.Success)?.data
            // A Success without data keeps the old session and rows and sets error to null,
            // because message is null in that case.
            if (d != null) base.copy(session = d.session, rows = d.rows, error = null) else base.copy(error = message)
        }
        return message ?: ""
    }

    fun reloadSession(id: String) {
        scope.launch { loadSession(id) }
    }

    suspend fun loadSession(id: String) {
        setDoor(id, api.classOf(id))
    }

    /** Reads the door code of class [name] (its id). */
    suspend fun selectClass(name: String) {
        setDoor(name, api.classOf(name, door = true))
    }

    suspend fun refreshDoorCountdown() {
        val id = _door.value.className
        // Does nothing until a class has been opened on the door page.
        if (id.isNotBlank()) setDoor(id, api.classOf(id, door = true))
    }

    private fun change(call: suspend (String) -> EnrollResult<ClassDetail>) {
        // The id is read before launching, so both the call and the door update target the class
        // that was open at the tap.
        val id = _door.value.className
        if (id.isBlank()) return
        scope.launch {
            setDoor(id, call(id))
            loadClasses()
        }
    }

    /**
     * The status is sent lowercased; for example, "Present" goes as "present".
     */
    fun mark(studentId: String, status: String) = change { api.mark(it, MarkInput(studentId, status.lowercase())) }

    fun finish(id: String) {
        scope.launch {
            val r = api.change(id, "close")
            // The door state changes only if this class is still the one open; the class list
            // reloads either way.
            if (_door.value.className == id) setDoor(id, r)
            loadClasses()
        }
    }

    fun addStudents() = change { api.change(it, "add") }

    fun saveNote(text: String) = change { api.change(it, "note", NoteInput(text)) }

    /** Opens the door page's code: the text to show. */
    suspend fun openDoor(): String = setDoor(_door.value.className, api.classOf(_door.value.className, door = true))

    suspend fun closeDoor(): String = setDoor(_door.value.className, api.change(_door.value.className, "close"))

    /**
     * Any error gives an empty list, the same as a search with no matches.
     */
    suspend fun loadBatches(kind: String, q: String): List<Batch> =
        (api.batches(kind, q) as? EnrollResult.Success)?.data?.batches.orEmpty()

    /** Makes a class: (the class, "") or (null, why not); a clash keeps its text in [lastConflictChubId]. */
    suspend fun createClass(input: NewClass): Pair<ClassSession?, String> {
        if (!sending.tryLock()) return null to BUSY
        try {
            return when (val r = api.create(input)) {
                is EnrollResult.Success -> {
                    // Reloads the list for the new class's day, which also switches the classes
                    // state to that day.
                    loadClasses(input.day)
                    r.data?.session to ""
                }
                is EnrollResult.Error -> {
                    // Only a 409 is recorded, and what is kept is the message text.
                    if (r.code == 409) lastConflictChubId = r.message
                    null to (r.message ?: "The class was not made.")
                }
            }
        } finally {
            sending.unlock()
        }
    }

    private suspend fun <T> send(call: suspend () -> EnrollResult<T>, after: suspend () -> Unit): String? {
        // The after step runs only on success and still inside the lock, so the reload finishes
        // before the null answer returns.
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

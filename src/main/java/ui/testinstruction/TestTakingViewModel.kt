/*
 * Keeps a test instruction page's state: load and each start action call CoursesApi, and apply
 * copies the answer into one TestInstructionState flow. An offset taken from the server's time
 * lets tick, run each second for live tests, recompute currentTimeMillis and livePhase on the
 * server's clock. Navigation leaves through a buffered channel read by events(), and
 * isActionLoading allows one start request at a time.
 */
package ui.testinstruction

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.utils.DateTimeUtils
import com.selvario.models.AttemptStatus
import com.selvario.models.CurrentAttemptInfo
import com.selvario.models.ErrorData
import com.selvario.models.TestInformationData
import com.selvario.models.TestInstructionResponse
import courses.api.CoursesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import network.EnrollResult

/**
 * Lets this package name the model's TestType without its full path.
 */
typealias TestType = com.selvario.models.TestType

/** Where the user's attempt stands, as the action area shows it. */
enum class AttemptState { NONE, IN_PROGRESS, COMPLETED }

/** The stage of a live test against the server's clock. */
enum class LiveTestPhase { SCHEDULED, MID_TEST_LIVE, SUBMITTED, MISSED, ENDED, RESULT_PUBLISHED }

/** What the test instruction page shows. Times are the server's, in epoch milliseconds. */
data class TestInstructionState(
    val testInfo: TestInformationData? = null,
    val attemptInfo: CurrentAttemptInfo? = null,
    val isLoading: Boolean = false,
    val isActionLoading: Boolean = false,
    val isLeaderboardEnabled: Boolean? = null,
    val livePhase: LiveTestPhase = LiveTestPhase.SCHEDULED,
    val currentTimeMillis: Long = 0L,
    val startTimeMillis: Long? = null,
    val resultTimeMillis: Long? = null,
    val error: ErrorData? = null,
)

/** Where the page sends the user next. */
sealed interface TestTakingEvent {
    /**
     * True only when an attempt already in progress is continued, never on a restart.
     */
    data class GoLiveTestPage(val startWithCurrentQuestion: Boolean) : TestTakingEvent
    data object GoScoreCardPage : TestTakingEvent
    data object GoTestLeaderboard : TestTakingEvent
    data object GoSubjectiveTestScreen : TestTakingEvent
    data class GoPdfViewer(val pdfUrl: String, val title: String) : TestTakingEvent
}


/**
 * The test instruction page's view model: loads the test and the user's attempt for [testId],
 * keeps a live test's phase on the server's clock, and starts, continues or restarts attempts.
 */
class TestTakingViewModel(
    private val api: CoursesApi,
    private val testId: String,
    private val testName: String?,
    private val clock: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    private val _state = MutableStateFlow(TestInstructionState())
    val state: StateFlow<TestInstructionState> = _state.asStateFlow()

    /**
     * Buffered, so trySend from the action methods keeps events until the buffer is full even with
     * no collector; receiveAsFlow hands each event to one collector only.
     */
    private val events = Channel<TestTakingEvent>(Channel.BUFFERED)

    /** The server's clock minus this machine's. */
    private var clockOffset = 0L
    /**
     * Kept so apply can tell whether the one-second loop already runs and not start a second one.
     */
    private var ticker: Job? = null

    init {
        // Loading begins at construction, so the page's first collected state already has
        // isLoading set.
        load()
    }

    fun events(): Flow<TestTakingEvent> = events.receiveAsFlow()

    fun testId(): String = testId

    /**
     * The loaded test's title first, then the name passed in, else empty.
     */
    fun title(): String = _state.value.testInfo?.title ?: testName ?: ""

    fun load() {
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = api.testInstruction(testId)) {
                is EnrollResult.Success -> apply(result.data)
                is EnrollResult.Error -> _state.update { it.copy(isLoading = false, error = errorOf(result)) }
            }
        }
    }

    /** Loads again once the first load is in (the page shows again). */
    fun refresh() {
        // Before the first successful load there is no testInfo, so this does nothing; a failed
        // first load is retried only through load.
        if (_state.value.testInfo != null) load()
    }

    /** Starts a test, or continues the attempt in progress. */
    fun startOrContinueTest() = start(restart = false)

    /**
     * The same request as startOrContinueTest; live tests take no separate path here.
     */
    fun startOrContinueLiveTest() = start(restart = false)

    /** Drops the current attempt and begins a new one. */
    fun restartOrStartNew() = start(restart = true)

    fun viewSolution() {
        events.trySend(TestTakingEvent.GoScoreCardPage)
    }

    fun viewLeaderboard() {
        events.trySend(TestTakingEvent.GoTestLeaderboard)
    }

    /** A subjective test's paper: submit it, or see the submission and its result. */
    fun viewProgress() {
        // Any other test type opens the score card.
        if (_state.value.testInfo?.testType == TestType.SUBJECTIVE) {
            events.trySend(TestTakingEvent.GoSubjectiveTestScreen)
        } else {
            events.trySend(TestTakingEvent.GoScoreCardPage)
        }
    }

    fun viewSolutionPdf() {
        // Without a solution URL nothing is sent.
        val url = _state.value.testInfo?.solutionPdfUrl ?: return
        events.trySend(TestTakingEvent.GoPdfViewer(url, title()))
    }

    /** Shows a short message in the page's dialog. */
    fun showToast(message: String) {
        // Reuses the error dialog; the title falls back to "Test" when no title is known.
        _state.update { it.copy(error = ErrorData(title = title().ifEmpty { "Test" }, message = message)) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    private fun start(restart: Boolean) {
        // A tap while a start request is pending is ignored.
        if (_state.value.isActionLoading) return
        // Read before the request, since apply replaces attemptInfo with the server's new attempt;
        // e.g. continuing an IN_PROGRESS attempt gives startWithCurrentQuestion true, restarting
        // it gives false.
        val inProgress = AttemptStatus.fromValue(_state.value.attemptInfo?.status) == AttemptStatus.IN_PROGRESS
        _state.update { it.copy(isActionLoading = true) }
        viewModelScope.launch {
            when (val result = api.startAttempt(testId, restart)) {
                is EnrollResult.Success -> {
                    // apply runs first, so the test type checked below is the one the start answer
                    // just wrote.
                    apply(result.data)
                    _state.update { it.copy(isActionLoading = false) }
                    if (_state.value.testInfo?.testType == TestType.SUBJECTIVE) {
                        // send suspends instead of dropping the event when the buffer is full.
                        events.send(TestTakingEvent.GoSubjectiveTestScreen)
                    } else {
                        events.send(TestTakingEvent.GoLiveTestPage(startWithCurrentQuestion = inProgress && !restart))
                    }
                }
                is EnrollResult.Error -> _state.update { it.copy(isActionLoading = false, error = errorOf(result)) }
            }
        }
    }

    private fun apply(response: TestInstructionResponse?) {
        // A successful but empty answer only ends loading and keeps the earlier data.
        if (response == null) {
            _state.update { it.copy(isLoading = false) }
            return
        }
        // A zero or negative serverTime keeps the previous offset; e.g. server 1,000,500 against
        // local 1,000,000 gives +500 ms.
        if (response.serverTime > 0L) clockOffset = response.serverTime - clock()
        val info = response.test
        val now = clock() + clockOffset
        _state.update {
            val next = it.copy(
                testInfo = info,
                attemptInfo = response.attempt,
                isLoading = false,
                isLeaderboardEnabled = response.isLeaderboardEnabled,
                startTimeMillis = DateTimeUtils.toMillis(info.startDate),
                resultTimeMillis = DateTimeUtils.toMillis(info.resultDate),
                currentTimeMillis = now,
            )
            // Phase is worked out from next, so it sees the new times and attempt, not the old
            // ones.
            next.copy(livePhase = phaseOf(next, now))
        }
        // Started once; later loads reuse it, and it keeps running even if a later answer is not
        // live.
        if (info.isLiveTest && ticker?.isActive != true) {
            ticker = viewModelScope.launch {
                while (isActive) {
                    // Delay comes first, since apply has just set the current time and phase.
                    delay(1_000)
                    tick()
                }
            }
        }
    }

    /** Moves the clock on and works out the live phase from it. */
    private fun tick() {
        val now = clock() + clockOffset
        _state.update { it.copy(currentTimeMillis = now, livePhase = phaseOf(it, now)) }
    }

    /**
     * Checks run in order: before start is SCHEDULED; before end, or with no end, SUBMITTED or
     * MID_TEST_LIVE; after end an unsubmitted test is MISSED; a submitted one is RESULT_PUBLISHED
     * once the result time is reached, else ENDED. E.g. start 10:00, end 11:00, result 12:00,
     * submitted: 11:30 gives ENDED, 12:00 gives RESULT_PUBLISHED.
     */
    private fun phaseOf(state: TestInstructionState, now: Long): LiveTestPhase {
        // No test yet counts as SCHEDULED.
        val info = state.testInfo ?: return LiveTestPhase.SCHEDULED
        val start = state.startTimeMillis
        val end = DateTimeUtils.toMillis(info.endDate)
        val result = state.resultTimeMillis
        val attempt = state.attemptInfo
        // && binds tighter than ||: a completed live attempt counts, and so does a
        // submissionStatus of "submitted" or "checked" on its own.
        val submitted = attempt?.live == true && AttemptStatus.fromValue(attempt.status) == AttemptStatus.COMPLETED ||
            info.submissionStatus == "submitted" || info.submissionStatus == "checked"
        return when {
            // A null start time skips this step, so such a test is never SCHEDULED here.
            start != null && now < start -> LiveTestPhase.SCHEDULED
            end == null || now < end -> if (submitted) LiveTestPhase.SUBMITTED else LiveTestPhase.MID_TEST_LIVE
            !submitted -> LiveTestPhase.MISSED
            result != null && now >= result -> LiveTestPhase.RESULT_PUBLISHED
            else -> LiveTestPhase.ENDED
        }
    }

    /**
     * The server's own ErrorData is used when present; otherwise a generic title with the result's
     * message.
     */
    private fun errorOf(error: EnrollResult.Error): ErrorData =
        error.error ?: ErrorData(title = "Something went wrong", message = error.message)
}

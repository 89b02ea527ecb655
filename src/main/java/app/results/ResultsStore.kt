package app.results

import courses.api.Courses2Api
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

/** One attempt of a test in the user's results; a [pending] one has no result yet. */
@Serializable
data class ResultAttempt(
    val id: String,
    val testId: String? = null,
    val title: String = "",
    val topic: String = "",
    val pending: Boolean = false,
    val passed: Boolean? = null,
    val percent: Double? = null,
    val score: Double? = null,
    val maxScore: Double? = null,
    /** ISO date-time the test was taken. */
    val takenAt: String = "",
    /** ISO date-time the result is (or was) declared. */
    val resultDate: String? = null,
    val durationSeconds: Long? = null,
)

/** One point of the results trend line. */
@Serializable
data class ResultTrendPoint(val percent: Double)

/** The figures over all of the user's attempts; pending ones are left out of the percentages. */
@Serializable
data class ResultSummary(
    val testsTaken: Int = 0,
    val takenThisWeek: Int = 0,
    val averagePercent: Double? = null,
    val bestPercent: Double? = null,
    val passedCount: Int = 0,
    val failedCount: Int = 0,
    val declaredCount: Int = 0,
    val timeSpentSeconds: Long = 0L,
    val trend: List<ResultTrendPoint> = emptyList(),
)

/** One page of the user's results; [nextCursor] is null on the last page. */
@Serializable
data class ResultsPage(
    val summary: ResultSummary? = null,
    val attempts: List<ResultAttempt> = emptyList(),
    val nextCursor: String? = null,
)

/**
 * The user's test results ("My test results"), kept for the session: the summary and the attempts
 * loaded so far, newest first, with the next pages on request. (The results page imported it as
 * com.selvario.reels.ReelStore, a name the reels' own store holds.)
 */
class ResultsStore(private val api: Courses2Api) {

    /** What the results page shows. */
    data class ResultsState(
        val loaded: Boolean = false,
        val failed: Boolean = false,
        val loadingMore: Boolean = false,
        val summary: ResultSummary? = null,
        val attempts: List<ResultAttempt> = emptyList(),
        val hasMore: Boolean = false,
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val state = MutableStateFlow(ResultsState())
    private var nextCursor: String? = null
    private var job: Job? = null

    fun resultsFlow(): StateFlow<ResultsState> = state.asStateFlow()

    /**
     * Loads the first page; without [force] nothing happens once results are loaded. A reload
     * keeps the results shown until the new ones arrive.
     */
    fun loadResults(force: Boolean) {
        if (!force && state.value.loaded) return
        job?.cancel()
        state.update { it.copy(failed = false, loadingMore = false) }
        job = scope.launch {
            when (val result = api.results(null)) {
                is EnrollResult.Success -> {
                    val page = result.data ?: ResultsPage()
                    nextCursor = page.nextCursor
                    state.value = ResultsState(
                        loaded = true,
                        summary = page.summary,
                        attempts = page.attempts,
                        hasMore = page.nextCursor != null,
                    )
                }
                is EnrollResult.Error -> state.update { it.copy(failed = true) }
            }
        }
    }

    /** Loads the next page of older attempts, unless one is loading or the last one is in. */
    fun loadMoreResults() {
        val current = state.value
        val cursor = nextCursor
        if (!current.loaded || current.loadingMore || !current.hasMore || cursor == null) return
        if (job?.isActive == true) return
        state.update { it.copy(loadingMore = true) }
        job = scope.launch {
            when (val result = api.results(cursor)) {
                is EnrollResult.Success -> {
                    val page = result.data ?: ResultsPage()
                    nextCursor = page.nextCursor
                    state.update {
                        it.copy(
                            loadingMore = false,
                            attempts = (it.attempts + page.attempts).distinctBy { a -> a.id },
                            hasMore = page.nextCursor != null,
                        )
                    }
                }
                // A failed page keeps the rows; the button offers it again.
                is EnrollResult.Error -> state.update { it.copy(loadingMore = false) }
            }
        }
    }
}

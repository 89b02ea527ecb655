package app.leaderboard.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.ErrorData
import com.selvario.models.LeaderboardEntry
import courses.api.Courses2Api
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** The pages of entries loaded so far. */
data class LeaderboardPagingState(
    val items: List<LeaderboardEntry> = emptyList(),
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val errorMessage: String? = null,
    val hasMore: Boolean = true,
)

/** What the leaderboard page shows. */
data class LeaderboardUiState(
    val state: LeaderboardPagingState = LeaderboardPagingState(),
    val totalStudents: Int? = null,
    val cached: Boolean? = null,
    val myRank: LeaderboardEntry? = null,
    val errorData: ErrorData? = null,
)

/**
 * A test's leaderboard, loaded page by page from the server with a cursor. [testTitle] is the
 * title the opening page passed, shown until the server's own arrives.
 */
class LeaderboardViewModel(
    private val api: Courses2Api,
    private val testId: String,
    private val testTitle: String?,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LeaderboardUiState())
    val uiState: StateFlow<LeaderboardUiState> = _uiState.asStateFlow()

    private var title: String? = testTitle?.takeIf { it.isNotBlank() }
    private var nextCursor: String? = null
    private var job: Job? = null

    init {
        loadLeaderboard()
    }

    fun title(): String? = title

    /** Loads the first page again, dropping the rows shown. */
    fun loadLeaderboard() {
        job?.cancel()
        nextCursor = null
        _uiState.update { it.copy(state = LeaderboardPagingState(isLoading = true), errorData = null) }
        job = load(null)
    }

    fun reload() = loadLeaderboard()

    fun refresh() = loadLeaderboard()

    /** Tries again what failed: the first page when nothing is shown, else the next page. */
    fun retryLoad() {
        _uiState.update { it.copy(state = it.state.copy(isError = false, errorMessage = null), errorData = null) }
        if (_uiState.value.state.items.isEmpty()) loadLeaderboard() else loadMore()
    }

    /** Loads the next page, unless one is loading, the last one is in or the last one failed. */
    fun loadMore() {
        val paging = _uiState.value.state
        if (paging.isLoading || !paging.hasMore || paging.isError || paging.items.isEmpty()) return
        _uiState.update { it.copy(state = it.state.copy(isLoading = true)) }
        job = load(nextCursor)
    }

    private fun load(cursor: String?): Job = viewModelScope.launch {
        when (val result = api.leaderboard(testId, cursor)) {
            is EnrollResult.Success -> {
                val page = result.data
                nextCursor = page?.nextCursor
                page?.title?.takeIf { it.isNotBlank() }?.let { title = it }
                _uiState.update {
                    it.copy(
                        state = it.state.copy(
                            items = it.state.items + page?.entries.orEmpty(),
                            isLoading = false,
                            isError = false,
                            errorMessage = null,
                            hasMore = page?.nextCursor != null,
                        ),
                        totalStudents = page?.totalStudents ?: it.totalStudents,
                        cached = page?.cached ?: it.cached,
                        myRank = page?.myRank ?: it.myRank,
                    )
                }
            }
            is EnrollResult.Error -> _uiState.update {
                val error = result.error ?: ErrorData(title = "Leaderboard", message = result.message)
                it.copy(
                    state = it.state.copy(isLoading = false, isError = true, errorMessage = result.message),
                    // A failed first page shows its message in place of the list; a failed
                    // later page keeps the rows and says so in the dialog.
                    errorData = if (it.state.items.isEmpty()) null else error,
                )
            }
        }
    }
}

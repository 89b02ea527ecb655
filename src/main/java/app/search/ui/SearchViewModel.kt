/*
 * Holds all state for the search page as one immutable SearchState in a StateFlow, and every
 * public action replaces it through update. Text searches, filter changes and "load more" share
 * one job, so starting a new search cancels a page fetch still in flight. The uploads calendar and
 * the per-day list have their own jobs and run independently of searches. The calendar is only
 * fetched the first time the date view opens, and again whenever the month or the purchased-only
 * switch changes. Every request passes the page's course id, and the calendar and day requests
 * also pass the device's UTC offset, fixed when the ViewModel is created.
 */
package app.search.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.search.data.SearchApi
import app.search.data.SearchCourseOption
import com.selvario.models.SearchResultItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult
import java.time.LocalDate
import java.time.ZoneOffset

/** The search page's two views: the search field with its results, or the uploads calendar. */
enum class SearchMode { SEARCH, DATE }

/** The order of search results; [key] is what the server is sent. */
enum class SearchSort(val key: String, val label: String) {
    RELEVANCE("relevance", "Relevance"),
    NEWEST("newest", "Newest"),
    OLDEST("oldest", "Oldest"),
}

/**
 * The search filters: content [types] (none chosen = every type), only content of owned courses,
 * the order, and one course.
 */
data class SearchFilters(
    val types: Set<String> = emptySet(),
    val ownedOnly: Boolean = false,
    val sort: SearchSort = SearchSort.RELEVANCE,
    val courseId: String? = null,
) {
    /** Filters that narrow the results (the order does not count). */
    val activeCount: Int get() = types.size + (if (ownedOnly) 1 else 0) + (if (courseId != null) 1 else 0)
}

/**
 * One snapshot of both views: the search fields and the calendar and day fields sit side by side,
 * so switching mode keeps whatever each view last loaded.
 */
data class SearchState(
    val mode: SearchMode = SearchMode.SEARCH,
    val query: String = "",
    val isCourseScoped: Boolean = false,
    val courseName: String? = null,
    val filters: SearchFilters = SearchFilters(),
    /** Courses the last search's hits belong to, for the course filter. */
    val courseOptions: List<SearchCourseOption> = emptyList(),
    val results: List<SearchResultItem> = emptyList(),
    val quickResults: List<SearchResultItem> = emptyList(),
    val correctedQuery: String? = null,
    val error: String? = null,
    val searchDone: Boolean = false,
    val isSearching: Boolean = false,
    val isLoadingMore: Boolean = false,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val totalResults: Int = 0,
    /** What the results were limited to (a course), for the results header; null = everything. */
    val resultScope: String? = null,
    val recentSearches: List<String> = emptyList(),
    val recentUploads: List<SearchResultItem> = emptyList(),
    val uploadsLoading: Boolean = false,
    val today: LocalDate = LocalDate.now(),
    val calendarYear: Int = today.year,
    val calendarMonth: Int = today.monthValue,
    /** Uploads of each day of the shown month, by day of month. */
    val dayCounts: Map<Int, Int> = emptyMap(),
    val calendarLoading: Boolean = false,
    val selectedDay: LocalDate? = null,
    val purchasedOnly: Boolean = false,
    val dayItems: List<SearchResultItem> = emptyList(),
    val dayUploadCount: Int = 0,
    val dayLoading: Boolean = false,
    val dayLoadingMore: Boolean = false,
    val dayError: String? = null,
    val dayPage: Int = 0,
    val dayHasMore: Boolean = false,
) {
    /**
     * A query of only spaces counts as no query, matching the blank check in onQueryChange.
     */
    val hasQuery: Boolean get() = query.isNotBlank()
    val resultCount: Int get() = results.size
    val dayResultCount: Int get() = dayItems.size
}

/**
 * The search page: searches with filters and paging, the user's recent searches (kept by the
 * server), the newest uploads, and the uploads calendar with each day's uploads. With [courseId]
 * everything is limited to that course's content.
 */
class SearchViewModel(
    private val api: SearchApi,
    initialQuery: String? = null,
    initialType: String? = null,
    private val courseId: String? = null,
    courseName: String? = null,
) : ViewModel() {

    /**
     * An initial type is upper-cased into the type filter, so "video" becomes {"VIDEO"}, and a
     * null type leaves the set empty, meaning every type.
     */
    private val _state = MutableStateFlow(
        SearchState(
            query = initialQuery.orEmpty(),
            isCourseScoped = courseId != null,
            courseName = courseName,
            filters = SearchFilters(types = setOfNotNull(initialType?.uppercase())),
        )
    )
    val state: StateFlow<SearchState> = _state.asStateFlow()

    /**
     * Read once at construction, so the calendar and day requests keep this offset even if the
     * device's zone changes later.
     */
    private val tzOffset = currentTzOffset()

    /** The query the shown results are for (the field may have changed since). */
    private var searchedQuery: String? = null
    /**
     * Shared by search and loadMoreResults, so cancelling it stops whichever of the two is
     * running.
     */
    private var searchJob: Job? = null
    private var calendarJob: Job? = null
    private var dayJob: Job? = null
    /**
     * Set the first time the date view opens, so later switches back to it do not fetch the month
     * again.
     */
    private var calendarLoaded = false

    /**
     * Recent uploads are only fetched when the page has no course. An initial query that is not
     * blank is searched at once, without waiting for the user to submit.
     */
    init {
        loadRecentSearches()
        if (courseId == null) loadRecentUploads()
        if (initialQuery?.isNotBlank() == true) submitSearch()
    }

    // ---- search ----

    fun onQueryChange(query: String) {
        // Clearing the field drops results, suggestions and errors in one step. Text that is not
        // blank only changes the field; nothing is searched until submitSearch.
        _state.update {
            if (query.isBlank()) {
                it.copy(query = query, results = emptyList(), quickResults = emptyList(), correctedQuery = null,
                    error = null, searchDone = false, isSearching = false, isLoadingMore = false, totalResults = 0)
            } else it.copy(query = query)
        }
        // Cancelling the job and forgetting the searched query stops a late answer from filling
        // the cleared list. It also keeps filter changes and loadMoreResults from running until
        // the next search.
        if (query.isBlank()) {
            searchJob?.cancel()
            searchedQuery = null
        }
    }

    fun submitSearch() {
        val query = _state.value.query.trim()
        // Only spaces is not searched, and the state is left untouched.
        if (query.isEmpty()) return
        search(query)
    }

    fun clearQuery() = onQueryChange("")

    /**
     * Retries the query the results were for, even if the field has changed since. Only when
     * nothing was searched yet does it fall back to the trimmed field.
     */
    fun retrySearch() {
        (searchedQuery ?: _state.value.query.trim().takeIf { it.isNotEmpty() })?.let(::search)
    }

    fun applyRecentSearch(term: String) {
        // The term goes into the field as it is, without trimming, and is searched right away.
        _state.update { it.copy(query = term) }
        search(term)
    }

    fun loadMoreResults() {
        val s = _state.value
        val query = searchedQuery ?: return
        // A next page is only asked for once a first page has arrived, while no request is
        // running, and when the server said more exist.
        if (!s.searchDone || s.isSearching || s.isLoadingMore || !s.hasMore) return
        _state.update { it.copy(isLoadingMore = true) }
        searchJob = viewModelScope.launch {
            val filters = _state.value.filters
            // Asks for the page after the one captured before the launch. With page 2 shown, page
            // 3 is requested, using the filters current at launch.
            when (val r = api.search(query, filters.types, filters.ownedOnly, filters.sort.key, scopeCourse(filters), s.page + 1)) {
                is EnrollResult.Success -> {
                    val answer = r.data
                    _state.update { st ->
                        val known = st.results.map { it.type to it.id }.toSet()
                        st.copy(
                            results = st.results + answer?.results.orEmpty().filter { (it.type to it.id) !in known },
                            page = answer?.page ?: st.page,
                            hasMore = answer?.hasMore == true,
                            totalResults = answer?.total ?: st.totalResults,
                            isLoadingMore = false,
                        )
                    }
                }
                // A failed next page keeps what is shown; scrolling asks again.
                is EnrollResult.Error -> _state.update { it.copy(isLoadingMore = false, hasMore = false, error = r.message) }
            }
        }
    }

    private fun search(query: String) {
        // Replacing the job means a newer search always wins over an older or load-more request
        // still in flight.
        searchJob?.cancel()
        searchedQuery = query
        // Old results stay on screen while the new search runs; isSearching alone marks the
        // refresh.
        _state.update { it.copy(isSearching = true, searchDone = false, isLoadingMore = false, error = null) }
        searchJob = viewModelScope.launch {
            val filters = _state.value.filters
            // The filters are read when the coroutine starts, so a filter change made just before
            // search is already included. Every new search starts again at page 1.
            when (val r = api.search(query, filters.types, filters.ownedOnly, filters.sort.key, scopeCourse(filters), 1)) {
                is EnrollResult.Success -> {
                    val answer = r.data
                    _state.update { st ->
                        st.copy(
                            results = answer?.results.orEmpty(),
                            quickResults = answer?.quickResults.orEmpty(),
                            correctedQuery = answer?.correctedQuery,
                            courseOptions = answer?.courses.orEmpty(),
                            page = answer?.page ?: 1,
                            hasMore = answer?.hasMore == true,
                            totalResults = answer?.total ?: 0,
                            resultScope = scopeName(st, answer?.courses.orEmpty()),
                            isSearching = false,
                            searchDone = true,
                        )
                    }
                }
                is EnrollResult.Error -> _state.update {
                    // After a failure, searchDone stays false, so loadMoreResults refuses to page
                    // until a search succeeds.
                    it.copy(isSearching = false, searchDone = false, results = emptyList(), quickResults = emptyList(),
                        error = r.message ?: "Something went wrong")
                }
            }
        }
    }

    /** The course the search is limited to: the page's own course, else the course filter. */
    private fun scopeCourse(filters: SearchFilters): String? = courseId ?: filters.courseId

    /**
     * Names the scope shown above the results. On a course page it is that course's name. With a
     * course filter it is the matching name from the new answer, or else from the previous
     * search's options, or null if neither lists the id.
     */
    private fun scopeName(s: SearchState, options: List<SearchCourseOption>): String? = when {
        courseId != null -> s.courseName
        s.filters.courseId != null -> options.firstOrNull { it.id == s.filters.courseId }?.name
            ?: s.courseOptions.firstOrNull { it.id == s.filters.courseId }?.name
        else -> null
    }

    /** Filter changes search again when results (or a failed search) are shown. */
    private fun updateFilters(change: (SearchFilters) -> SearchFilters) {
        // The filters change even when nothing has been searched yet, so they apply to the next
        // search.
        _state.update { it.copy(filters = change(it.filters)) }
        // Re-runs the last searched query, not the current field text, and does nothing before a
        // first search.
        searchedQuery?.let(::search)
    }

    /**
     * Adds the type if absent and removes it if present. Emptying the set returns to every type.
     */
    fun toggleTypeFilter(type: String) = updateFilters { f ->
        f.copy(types = if (type in f.types) f.types - type else f.types + type)
    }

    /**
     * Drops types, owned-only and the course, but keeps the chosen order.
     */
    fun clearFilters() = updateFilters { f -> SearchFilters(sort = f.sort) }

    fun toggleOwnedOnly() = updateFilters { f -> f.copy(ownedOnly = !f.ownedOnly) }

    fun selectSort(sort: SearchSort) = updateFilters { f -> f.copy(sort = sort) }

    /** [id] null drops the course filter. */
    fun selectCourseFilter(id: String?) = updateFilters { f -> f.copy(courseId = id) }

    // ---- recent searches and uploads ----

    private fun loadRecentSearches() {
        viewModelScope.launch {
            val r = api.recentSearches()
            // A failed fetch leaves the list as it was.
            if (r is EnrollResult.Success) _state.update { it.copy(recentSearches = r.data?.terms.orEmpty()) }
        }
    }

    fun clearRecentSearches() {
        // The list is emptied on screen before the server call, and the call's result is not read.
        _state.update { it.copy(recentSearches = emptyList()) }
        viewModelScope.launch { api.clearRecentSearches() }
    }

    private fun loadRecentUploads() {
        _state.update { it.copy(uploadsLoading = true) }
        viewModelScope.launch {
            val r = api.recentUploads(courseId)
            _state.update {
                // A failed or empty answer shows no uploads but still ends the loading state.
                it.copy(uploadsLoading = false, recentUploads = (r as? EnrollResult.Success)?.data?.items.orEmpty())
            }
        }
    }

    /**
     * A result was opened: the search that found it goes to the top of the recent searches.
     */
    fun onResultOpened() {
        val s = _state.value
        val term = searchedQuery ?: return
        // Only records the search while the search view shows a non-blank field, so opening a
        // result from the date view records nothing.
        if (s.mode != SearchMode.SEARCH || !s.hasQuery) return
        // Moves the term to the front and drops any same term in other letter case. With
        // ["kotlin", "Java"] and term "java", the list becomes ["java", "kotlin"].
        _state.update { st -> st.copy(recentSearches = listOf(term) + st.recentSearches.filterNot { it.equals(term, true) }) }
        viewModelScope.launch {
            val r = api.saveRecentSearch(term)
            // On success the server's list replaces the local guess; on failure the local reorder
            // stays.
            if (r is EnrollResult.Success) _state.update { it.copy(recentSearches = r.data?.terms.orEmpty()) }
        }
    }

    // ---- by date ----

    fun selectMode(mode: SearchMode) {
        _state.update { it.copy(mode = mode) }
        if (mode == SearchMode.DATE && !calendarLoaded) {
            calendarLoaded = true
            loadCalendar()
        }
    }

    fun shiftMonth(delta: Int) {
        _state.update {
            // Month arithmetic goes through the first of the month, so month 12 plus 1 gives month
            // 1 of the next year, and negative deltas go back.
            val first = LocalDate.of(it.calendarYear, it.calendarMonth, 1).plusMonths(delta.toLong())
            // Old counts are cleared so the previous month's numbers never show on the new month's
            // grid while it loads.
            it.copy(calendarYear = first.year, calendarMonth = first.monthValue, dayCounts = emptyMap())
        }
        loadCalendar()
    }

    private fun loadCalendar() {
        calendarJob?.cancel()
        // Read after the caller's update, so the new month or purchased-only value is what gets
        // requested.
        val s = _state.value
        _state.update { it.copy(calendarLoading = true) }
        calendarJob = viewModelScope.launch {
            val r = api.uploadCalendar(s.calendarYear, s.calendarMonth, tzOffset, s.purchasedOnly, courseId)
            _state.update {
                // Day keys arrive as strings and become day-of-month numbers. Keys that do not
                // parse as integers are dropped, and a failed request gives an empty map.
                val days = (r as? EnrollResult.Success)?.data?.days.orEmpty()
                    .mapNotNull { (day, count) -> day.toIntOrNull()?.let { d -> d to count } }.toMap()
                it.copy(calendarLoading = false, dayCounts = days)
            }
        }
    }

    fun selectDay(day: LocalDate) {
        _state.update { it.copy(selectedDay = day) }
        loadDay()
    }

    /**
     * Reloads the selected day from page 1.
     */
    fun retryDay() = loadDay()

    fun togglePurchasedOnly() {
        _state.update { it.copy(purchasedOnly = !it.purchasedOnly) }
        // The calendar counts and the open day both depend on purchased-only, so both are fetched
        // again.
        loadCalendar()
        if (_state.value.selectedDay != null) loadDay()
    }

    private fun loadDay() {
        val day = _state.value.selectedDay ?: return
        dayJob?.cancel()
        // Clears the previous day's items before loading, so a different day never shows stale
        // uploads.
        _state.update { it.copy(dayLoading = true, dayLoadingMore = false, dayError = null, dayItems = emptyList()) }
        dayJob = viewModelScope.launch {
            // Fetches page 1 of the day as an ISO date string, with purchasedOnly read when the
            // coroutine starts.
            when (val r = api.dayUploads(day.toString(), tzOffset, _state.value.purchasedOnly, courseId, 1)) {
                is EnrollResult.Success -> _state.update {
                    it.copy(
                        dayLoading = false,
                        dayItems = r.data?.items.orEmpty(),
                        dayUploadCount = r.data?.total ?: 0,
                        dayPage = r.data?.page ?: 1,
                        dayHasMore = r.data?.hasMore == true,
                    )
                }
                is EnrollResult.Error -> _state.update {
                    // The item list stays empty, from the clear above, and the count is reset to
                    // zero.
                    it.copy(dayLoading = false, dayError = r.message ?: "Something went wrong", dayUploadCount = 0)
                }
            }
        }
    }

    fun loadMoreDay() {
        val s = _state.value
        val day = s.selectedDay ?: return
        // Pages only after a first day page has loaded, while nothing is running, and while the
        // server reports more.
        if (s.dayLoading || s.dayLoadingMore || !s.dayHasMore) return
        _state.update { it.copy(dayLoadingMore = true) }
        // Uses dayJob, so selecting another day or reloading cancels this page fetch.
        dayJob = viewModelScope.launch {
            when (val r = api.dayUploads(day.toString(), tzOffset, s.purchasedOnly, courseId, s.dayPage + 1)) {
                is EnrollResult.Success -> _state.update { st ->
                    val known = st.dayItems.map { it.type to it.id }.toSet()
                    st.copy(
                        dayLoadingMore = false,
                        dayItems = st.dayItems + r.data?.items.orEmpty().filter { (it.type to it.id) !in known },
                        dayPage = r.data?.page ?: st.dayPage,
                        dayHasMore = r.data?.hasMore == true,
                    )
                }
                is EnrollResult.Error -> _state.update { it.copy(dayLoadingMore = false, dayHasMore = false, dayError = r.message) }
            }
        }
    }
}

/** The user's offset from UTC now, in minutes (east positive). */
fun currentTzOffset(): Int =
    java.time.ZoneId.systemDefault().rules.getOffset(java.time.Instant.now()).totalSeconds / 60

/**
 * Turns a minute offset into a ZoneOffset; 330 gives +05:30. Offsets beyond the range ZoneOffset
 * accepts make ofTotalSeconds throw.
 */
internal fun zoneOf(offsetMinutes: Int): ZoneOffset = ZoneOffset.ofTotalSeconds(offsetMinutes * 60)

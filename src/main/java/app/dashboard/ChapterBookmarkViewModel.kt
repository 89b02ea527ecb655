package app.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.serialization.appJson
import com.selvario.models.CategoryResponseWrapper
import com.selvario.models.ClickAction
import com.selvario.models.ClickType
import com.selvario.models.ErrorDataResponse
import com.selvario.models.HomeContent
import com.selvario.models.HomeContentType
import com.selvario.models.LiveTestCard
import com.selvario.models.NoticeType
import com.selvario.models.UiType
import com.selvario.reels.ShellTopBar
import events.ChapterEvent
import events.ChapterEventKind
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** What the dashboard shows. */
data class DashboardUiState(
    /** The sections, or null until the first answer. */
    val homeContents: List<HomeContent>? = null,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    /** The live-test cards of each live-test section, by the section's id. */
    val liveStatus: Map<String, List<LiveTestCard>> = emptyMap(),
    /** The server's clock minus this machine's, so live tests start and end on the server's time. */
    val serverTimeMillis: Long = 0L,
    val showBlockingLoader: Boolean = false,
    val error: ErrorDataResponse? = null,
    /** The shell's top bar from the home content, or null until it is loaded. */
    val topBar: ShellTopBar? = null,
)

/** A live class to join: outside the app by its URL, or in the app with the meeting's details. */
data class TestTakingViewModel(
    val opensExternally: Boolean,
    val joinUrl: String?,
    val meetingId: String = "",
    val passcode: String = "",
    val displayName: String = "",
    val signature: String = "",
    val token: String = "",
    val hostName: String = "",
    val topic: String = "",
    val userId: String = "",
)

/**
 * The home dashboard's view model: loads the server's sections and turns taps on them into
 * [navigationEvents] (see DashboardEventCollector for what each event opens) and live-class joins
 * into [linkEvents].
 */
class ChapterBookmarkViewModel(
    private val api: HomeContentApi,
    private val clock: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    private val navigation = Channel<ChapterEvent>(Channel.BUFFERED)
    val navigationEvents: Flow<ChapterEvent> = navigation.receiveAsFlow()

    private val links = Channel<TestTakingViewModel>(Channel.BUFFERED)
    val linkEvents: Flow<TestTakingViewModel> = links.receiveAsFlow()

    private var loadJob: Job? = null

    /**
     * Loads the first time the screen starts; coming back to it reloads quietly while the sections
     * stay shown, so a live test handed in meanwhile reads as done.
     */
    fun onScreenStarted() {
        if (loadJob?.isActive != true) loadDashboard(quiet = _uiState.value.homeContents != null)
    }

    fun retry() = loadDashboard()

    /** Pull to refresh: reloads while the sections stay shown. */
    fun refresh() = loadDashboard(refreshing = true)

    fun dismissError() = _uiState.update { it.copy(error = null) }

    fun loadDashboard(refreshing: Boolean = false, quiet: Boolean = false) {
        loadJob?.cancel()
        if (!quiet) _uiState.update { it.copy(isLoading = !refreshing, isRefreshing = refreshing) }
        loadJob = viewModelScope.launch {
            when (val result = api.contents()) {
                is EnrollResult.Success -> {
                    val contents = result.data?.contents.orEmpty()
                    val offset = result.data?.serverTime?.let { it - clock() } ?: 0L
                    _uiState.update {
                        it.copy(
                            homeContents = contents,
                            topBar = result.data?.topBar,
                            liveStatus = liveTestCards(contents),
                            serverTimeMillis = offset,
                            error = null,
                            isLoading = false,
                            isRefreshing = false,
                        )
                    }
                }
                is EnrollResult.Error -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = if (quiet) it.error else result.error ?: ErrorDataResponse(title = "Could not load", message = result.message),
                    )
                }
            }
        }
    }

    /**
     * "View more" on a section: a courses section's list by its id; a categories section comes as
     * JSON in [url] and its categories open by the section's id.
     */
    fun onViewMoreClick(id: String, dashboardType: String, heading: String, parentTitle: String, resultType: UiType, url: String) {
        when (resultType) {
            UiType.PROMO -> send(ChapterEventKind.LINK, id)
            UiType.CATEGORY -> send(ChapterEventKind.OTHER, runCatching { appJson.decodeFromString<CategoryResponseWrapper>(url).id }.getOrNull())
            UiType.FEATURE, UiType.INTRO -> Unit
        }
    }

    fun onCourseClick(courseId: String) = send(ChapterEventKind.COURSE, courseId)

    /** A banner or its bottom card: opens its target id or URL as its action says. */
    fun onBannerClick(action: ClickType, targetId: String?, targetUrl: String?) {
        val id = targetId?.takeIf { it.isNotBlank() }
        val url = targetUrl?.takeIf { it.isNotBlank() }
        when (action) {
            ClickAction.TARGET_ONLY, ClickAction.COURSE, ClickAction.PACKAGE -> send(ChapterEventKind.COURSE, id)
            ClickAction.TARGET_ONLY_SECONDARY, ClickAction.CATEGORY -> send(ChapterEventKind.CATEGORY, id)
            ClickAction.NOTICE -> send(ChapterEventKind.LESSON, id)
            ClickAction.VIDEO -> url?.let { open(NoticeType.VIDEO, it, "") }
            ClickAction.PDF -> url?.let { open(NoticeType.PDF, it, "") }
            ClickAction.SEARCH -> send(ChapterEventKind.OTHER, id)
            ClickAction.EXTERNAL_LINK -> send(ChapterEventKind.EXTERNAL_URL, url)
        }
    }

    /** A live class is joined through its link, outside the app. */
    fun onLiveClassClick(link: String) {
        links.trySend(TestTakingViewModel(opensExternally = true, joinUrl = link))
    }

    fun onVideoClick(url: String) = open(NoticeType.VIDEO, url, "")

    /** A note card (its title, then its id): opens the PDF of the note with that id. */
    fun onNoteClick(title: String, noteId: String) {
        val note = _uiState.value.homeContents.orEmpty().flatMap { it.notes.orEmpty() }
            .flatMap { it.notes.orEmpty() }.firstOrNull { it.id == noteId }
        note?.url?.let { open(NoticeType.PDF, it, title) }
    }

    fun onCategoryClick(name: String, id: String) = send(ChapterEventKind.CATEGORY, id)

    /** Opens a file or media link: PDFs and videos in the app, anything else outside it. */
    fun open(type: NoticeType, url: String, title: String?) {
        val params = mapOf("title" to title.orEmpty(), "id" to url)
        when (type) {
            NoticeType.PDF -> navigation.trySend(ChapterEvent.ChapterEventPayload(ChapterEventKind.NOTE, params))
            NoticeType.VIDEO -> navigation.trySend(ChapterEvent.ChapterEventPayload(ChapterEventKind.VIDEO, params))
            else -> send(ChapterEventKind.EXTERNAL_URL, url)
        }
    }

    /** A search asked for from elsewhere (the chat). */
    fun search(query: String) {
        if (query.isNotBlank()) send(ChapterEventKind.OTHER, query)
    }

    // Live-class state used by the in-app join (DashboardStateCollector).
    private val meetingInProgress = MutableStateFlow(false)

    fun clearPendingMeeting() = _uiState.update { it.copy(showBlockingLoader = false) }
    fun setMeetingInProgress(inProgress: Boolean) { meetingInProgress.value = inProgress }
    fun onMeetingJoined(type: Any?) { meetingInProgress.value = true }
    fun onMeetingClosed(url: String?) { meetingInProgress.value = false }

    private fun send(kind: ChapterEventKind, target: String?) {
        if (target != null) navigation.trySend(ChapterEvent.CourseSelectedEvent(kind, target))
    }

    private fun liveTestCards(contents: List<HomeContent>): Map<String, List<LiveTestCard>> =
        contents.flatMap { it.liveTests.orEmpty() }.associate { it.id to it.cards }
}

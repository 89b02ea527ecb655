/*
 * Loads an instructor's page and exposes it as InstructorUiState, and sends a one-shot navigation
 * event when a course is tapped. load runs on creation: it sets isLoading, fetches through
 * InstructorApi, then copies the profile, courses and four colour tokens into state, or records an
 * error. triggerRetry and triggerRefresh both load again; only the latter clears the error first.
 */
package app.instructor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.ErrorData
import com.selvario.models.InstructorCourseItem
import com.selvario.models.InstructorDataResponse
import courses.api.call
import events.ChapterEvent
import events.ChapterEventKind
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

/** GET api/instructors/{id}: the instructor, their courses and the page's colour tokens. */
@Serializable
data class InstructorPageResponse(
    val profile: InstructorDataResponse? = null,
    val courses: List<InstructorCourseItem> = emptyList(),
    val themeColorLight: String? = null,
    val themeColorDark: String? = null,
    val courseAccentColorLight: String? = null,
    val courseAccentColorDark: String? = null,
)

/**
 * Returns the server's answer wrapped in EnrollResult; the id is encoded as a single path segment.
 */
class InstructorApi(private val client: HttpClient) {
    suspend fun instructor(id: String): EnrollResult<InstructorPageResponse> =
        call { client.get("api/instructors/${id.encodeURLPathPart()}") }
}

data class InstructorUiState(
    val isLoading: Boolean = false,
    val data: InstructorDataResponse? = null,
    val courses: List<InstructorCourseItem> = emptyList(),
    val lightThemeColor: String? = null,
    val darkThemeColor: String? = null,
    /** The course cards' accent colour tokens (light, dark). */
    val courseCardPrimaryText: String? = null,
    val courseCardSecondaryText: String? = null,
    val error: ErrorData? = null,
)

/** The instructor page's view model (the name InstructorScreen gives it). */
class ChapterBookmarkViewModel(private val api: InstructorApi, private val instructorId: String) : ViewModel() {
    private val _uiState = MutableStateFlow(InstructorUiState())
    val uiState: StateFlow<InstructorUiState> = _uiState.asStateFlow()
    /**
     * A buffered channel keeps events sent before the screen collects; receiveAsFlow hands each
     * event to only one collector.
     */
    private val navigation = Channel<ChapterEvent>(Channel.BUFFERED)
    val events: Flow<ChapterEvent> = navigation.receiveAsFlow()

    /** The id the page's analytics view is logged with. */
    val analytics: String get() = instructorId

    init {
        load()
    }

    /**
     * error is not reset here, so a successful load after an earlier failure still carries the old
     * error.
     */
    private fun load() {
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val r = api.instructor(instructorId)) {
                is EnrollResult.Success -> _uiState.update {
                    // A null body leaves profile and colours null and the course list empty.
                    val page = r.data
                    it.copy(
                        isLoading = false,
                        data = page?.profile,
                        courses = page?.courses.orEmpty(),
                        lightThemeColor = page?.themeColorLight,
                        darkThemeColor = page?.themeColorDark,
                        courseCardPrimaryText = page?.courseAccentColorLight,
                        courseCardSecondaryText = page?.courseAccentColorDark,
                    )
                }
                is EnrollResult.Error -> _uiState.update {
                    // The server's ErrorData is used when present; otherwise one is built from the
                    // message.
                    it.copy(isLoading = false, error = r.error ?: ErrorData(title = "Could not load", message = r.message))
                }
            }
        }
    }

    fun onCourseClick(courseId: String) {
        // trySend never suspends; if the buffer is full, the tap is dropped.
        navigation.trySend(ChapterEvent.CourseSelectedEvent(ChapterEventKind.COURSE, courseId))
    }

    /**
     * Reloads without clearing the error, unlike triggerRefresh.
     */
    fun triggerRetry() = load()

    /** After the error dialog: closes it and loads again. */
    fun triggerRefresh() {
        // Cleared before loading so the dialog closes while the new request runs.
        _uiState.update { it.copy(error = null) }
        load()
    }
}

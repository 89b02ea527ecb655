/*
 * Keeps the solution video viewer's state: it fetches a solution set's videos, picks the one to
 * play, pages through the user's answers, and turns a tap on another question's video into a
 * navigation event. Each step writes one VideoViewerState by copy on a single StateFlow that the
 * screen collects. load runs from init and, once videos arrive, starts the first answers page only
 * while none has been loaded, so a retry keeps the pages already shown. Events go out through a
 * buffered channel read as a flow, so each one reaches a single collector.
 */
package app.videoviewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.SolutionVideo
import com.selvario.models.TestAnswerResult
import events.ChapterEvent
import events.ChapterEventKind
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

data class VideoViewerState(
    val title: String? = null,
    val videos: List<SolutionVideo> = emptyList(),
    val selectedVideoId: String? = null,
    val answers: List<TestAnswerResult> = emptyList(),
    val answersPage: Int = 0,
    val hasMoreAnswers: Boolean = false,
    val isLoading: Boolean = false,
    val isLoadingAnswers: Boolean = false,
    val error: String? = null,
) {
    /**
     * Looked up by id on each read, so it is null while nothing is selected or when the id matches
     * no video in the list.
     */
    val selectedVideo: SolutionVideo? get() = videos.firstOrNull { it.id == selectedVideoId }
}

/**
 * The solution video viewer: the solution set [solutionId], playing the video of [questionId]
 * (or of [questionNumber]), with the user's answers a page at a time.
 */
class SolutionVideoViewModel(
    private val api: VideoViewerApi,
    private val questionId: String,
    private val solutionId: String,
    private val questionNumber: String,
) : ViewModel() {

    private val _uiState = MutableStateFlow(VideoViewerState())
    val uiState: StateFlow<VideoViewerState> = _uiState.asStateFlow()

    private val _events = Channel<ChapterEvent>(Channel.BUFFERED)

    /** What the viewer is asked to open, as AnswerEventsEffect routes it. */
    fun events(): Flow<ChapterEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        // Clearing error here lets a retry start without the old message; on failure the videos
        // already held stay in the state.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = api.solutionVideos(solutionId)) {
                is EnrollResult.Success -> {
                    val set = result.data
                    val videos = set?.videos.orEmpty()
                    // Chosen in order: the video for questionId, else the one with questionNumber,
                    // else the first; an empty set leaves nothing selected.
                    val selected = videos.firstOrNull { it.questionId == questionId }
                        ?: videos.firstOrNull { it.questionNumber == questionNumber }
                        ?: videos.firstOrNull()
                    _uiState.update {
                        it.copy(title = set?.title, videos = videos, selectedVideoId = selected?.id, isLoading = false)
                    }
                    if (_uiState.value.answersPage == 0) loadNextAnswersPage()
                }
                is EnrollResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    fun loadNextAnswersPage() {
        val current = _uiState.value
        // Skips while a page is in flight, or once a page has come back saying there are no more;
        // at page 0 it goes ahead, since hasMoreAnswers starts false.
        if (current.isLoadingAnswers || (current.answersPage > 0 && !current.hasMoreAnswers)) return
        _uiState.update { it.copy(isLoadingAnswers = true) }
        viewModelScope.launch {
            // Asks for the page after the last one stored: from 0 it asks for 1, and if that reply
            // names page 1 with hasMore true, the next call asks for 2.
            when (val result = api.answers(solutionId, current.answersPage + 1)) {
                is EnrollResult.Success -> {
                    val page = result.data
                    // A reply with no page advances the count by one, and one with no hasMore
                    // stops paging; a failed page leaves answersPage as it was, so the next call
                    // asks for it again.
                    _uiState.update {
                        it.copy(
                            answers = it.answers + page?.answers.orEmpty(),
                            answersPage = page?.page ?: (it.answersPage + 1),
                            hasMoreAnswers = page?.hasMore ?: false,
                            isLoadingAnswers = false,
                        )
                    }
                }
                is EnrollResult.Error -> _uiState.update { it.copy(isLoadingAnswers = false, error = result.message) }
            }
        }
    }

    /** Opens the solution video [videoId] ([title] is its card's) in a new viewer. */
    fun goSolutionVideoScreen(videoId: String, title: String?) {
        // An id not in the current list opens nothing.
        _uiState.value.videos.firstOrNull { it.id == videoId }?.let(::goSolutionVideoScreen)
    }

    /** Opens another question's solution video in a new viewer. */
    fun goSolutionVideoScreen(video: SolutionVideo) {
        // The video already playing sends no event.
        if (video.id == _uiState.value.selectedVideoId) return
        // A null questionNumber or questionId goes out as an empty string.
        val pair = mapOf("title" to video.questionNumber.orEmpty(), "id" to video.questionId.orEmpty(), "second_id" to solutionId)
        // trySend never suspends; when the buffer is full the event is dropped.
        _events.trySend(ChapterEvent.ChapterEventPayload(ChapterEventKind.SELECT_PAIR, pair))
    }

    fun dismissError() = _uiState.update { it.copy(error = null) }
}

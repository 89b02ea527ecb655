/*
 * Holds the score screen's state and its one-off events. Construction starts loading the given
 * attempt's score through the api, and the result or its error then replaces the loading flag in
 * the state flow. Click handlers do no navigation themselves. They send UiEvents into a buffered
 * channel that the screen collects, packing the ids each destination needs into the event's params
 * map.
 */
package app.testscore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.ErrorData
import com.selvario.models.SolutionVideo
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** What the score screen shows. */
data class TestScoreState(
    val score: TestScoreResponse? = null,
    val isLoading: Boolean = false,
    val error: ErrorData? = null,
) {
    /** The solution videos of the answered questions that have one. */
    val solutionVideos: List<SolutionVideo>
        get() = score?.answers.orEmpty().filter { it.solutionVideoId != null }.map {
            // One video per answer that has a solution video id. For example, answers to questions
            // 1, 2 and 3 where only question 2 has one give a single entry titled "Question 2".
            SolutionVideo(
                id = it.solutionVideoId,
                title = "Question ${it.questionNumber}",
                questionId = it.questionId,
                questionNumber = it.questionNumber,
            )
        }
}

/** The score screen's view model: the score of [attemptId] (or the latest attempt) of [testId]. */
class TestScoreViewModel(
    private val api: TestScoreApi,
    val testId: String,
    private val attemptId: String?,
    private val title: String?,
) : ViewModel() {

    private val _state = MutableStateFlow(TestScoreState())
    val state: StateFlow<TestScoreState> = _state.asStateFlow()

    /**
     * Buffered, so trySend does not suspend and events sent before the screen collects are kept.
     * receiveAsFlow hands each event to a single collector, once.
     */
    private val _events = Channel<UiEvent>(Channel.BUFFERED)
    val events: Flow<UiEvent> = _events.receiveAsFlow()

    init {
        loadResult()
    }

    /**
     * The loaded score's title wins. Before the score arrives, the constructor's title is used,
     * and an empty string when neither is there.
     */
    fun title(): String = _state.value.score?.title ?: title.orEmpty()

    /**
     * The score already shown is kept while loading and after a failure, so only a success
     * replaces it. A failure without error data gets one titled from title().
     */
    fun loadResult() {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = api.testScore(testId, attemptId)) {
                is EnrollResult.Success -> _state.update { it.copy(score = result.data, isLoading = false) }
                is EnrollResult.Error -> _state.update {
                    it.copy(
                        isLoading = false,
                        error = result.error ?: ErrorData(title = title().ifEmpty { "Score" }, message = result.message),
                    )
                }
            }
        }
    }

    /** Loads again, keeping what is shown until the answer comes. */
    fun refresh() = loadResult()

    fun dismissError() {
        _state.update { it.copy(error = null) }
    }

    /** Opens the solution video of question [questionId] (number [questionNumber]). */
    fun goSolutionVideoScreen(questionId: String, questionNumber: String?) {
        // Falls back to the test id while no score is loaded or when the score has no solution id.
        val solutionId = _state.value.score?.solutionId ?: testId
        _events.trySend(
            UiEvent.VideoEventSelected(
                VideoEventType.OPEN_SOLUTION,
                mapOf("title" to questionId, "id" to solutionId, "second_id" to (questionNumber ?: "")),
            )
        )
    }

    /** Opens how question [number] of this test was answered. */
    fun goAnswerDetail(number: Int) {
        // A question number of 7 sends id set to testId and second_id set to "7".
        _events.trySend(UiEvent.VideoEventSelected(VideoEventType.OPEN_VIDEO, mapOf("id" to testId, "second_id" to number.toString())))
    }

    fun close() {
        _events.trySend(UiEvent.Dismissed)
    }
}

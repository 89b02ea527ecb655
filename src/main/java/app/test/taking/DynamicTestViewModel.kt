/*
 * Holds the attempt in progress as one immutable state value, which each action replaces through
 * update. The paper loads on creation. The user's answers accumulate in two maps keyed by question
 * number: chosen option values and typed text. submit converts those maps into a JSON object and
 * posts it. Navigation to the score screen or closing is sent as a one-shot event through a
 * buffered channel.
 */
package app.test.taking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.ErrorData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import network.EnrollResult

/** What the test-taking screen shows: the paper, the answers so far and the question on screen. */
data class DynamicTestState(
    val paper: TestPaper? = null,
    val current: Int = 0,
    /** Chosen option values by question number. */
    val picked: Map<Int, Set<String>> = emptyMap(),
    /** Typed answers by question number. */
    val typed: Map<Int, String> = emptyMap(),
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: ErrorData? = null,
) {
    /**
     * getOrNull turns an empty paper or an out-of-range index into null instead of throwing.
     */
    val question: TestQuestion? get() = paper?.questions?.getOrNull(current)

    /**
     * A typed answer that is only whitespace counts as unanswered. A question whose picks were all
     * toggled off (an empty set) does too.
     */
    fun isAnswered(question: TestQuestion): Boolean =
        if (question.type == "fill_blank") !typed[question.number].isNullOrBlank()
        else !picked[question.number].isNullOrEmpty()
}

/** Where the test-taking screen goes next. */
sealed interface DynamicTestEvent {
    data class GoScore(val testId: String, val attemptId: String, val title: String) : DynamicTestEvent
    data object Close : DynamicTestEvent
}

/** The test-taking screen's view model: answers the attempt in progress of [testId] and hands it in. */
class DynamicTestViewModel(
    private val api: TestPaperApi,
    val testId: String,
    private val subject: String,
) : ViewModel() {

    private val _state = MutableStateFlow(DynamicTestState())
    val state: StateFlow<DynamicTestState> = _state.asStateFlow()

    /**
     * The buffered channel queues events until the screen collects them, and each event reaches
     * only one collector.
     */
    private val _events = Channel<DynamicTestEvent>(Channel.BUFFERED)
    val events: Flow<DynamicTestEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    /**
     * Falls back to the subject until a paper with a title has loaded.
     */
    fun title(): String = _state.value.paper?.title ?: subject

    /**
     * A successful load jumps back to the first question but keeps any answers already in picked
     * and typed.
     */
    fun load() {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = api.paper(testId)) {
                is EnrollResult.Success -> _state.update { it.copy(paper = result.data, current = 0, isLoading = false) }
                is EnrollResult.Error -> _state.update { it.copy(isLoading = false, error = errorOf(result)) }
            }
        }
    }

    fun goTo(index: Int) {
        val count = _state.value.paper?.questions?.size ?: 0
        // Indexes outside the paper are ignored. For example, with 5 questions, goTo(5) and
        // goTo(-1) do nothing.
        if (index in 0 until count) _state.update { it.copy(current = index) }
    }

    /** Picks [value] for [question]: replaces the choice of a single-answer question, toggles it otherwise. */
    fun choose(question: TestQuestion, value: String) {
        _state.update { s ->
            val before = s.picked[question.number].orEmpty()
            val after = when {
                // Any type other than "multiple" is replaced. A single-answer question with {A}
                // becomes {B} when B is chosen. For a multiple question, {A} becomes {} when A is
                // chosen and {A, B} when B is chosen.
                question.type != "multiple" -> setOf(value)
                value in before -> before - value
                else -> before + value
            }
            s.copy(picked = s.picked + (question.number to after))
        }
    }

    fun type(question: TestQuestion, text: String) {
        // Stored as typed, blank text included. Blank answers are left out only at submit time.
        _state.update { it.copy(typed = it.typed + (question.number to text)) }
    }

    fun submit() {
        val s = _state.value
        // Does nothing without a paper or while a submission is running, so repeated taps send at
        // most one request.
        val paper = s.paper ?: return
        if (s.isSubmitting) return
        // Keys are question numbers as strings, and unanswered questions are left out. For
        // example, picks {"b", "a"} for question 1 and "42" typed for question 2 give {"1": ["a",
        // "b"], "2": "42"}. Sorting makes the order of picks irrelevant.
        val answers = buildMap<String, JsonElement> {
            paper.questions.forEach { q ->
                if (q.type == "fill_blank") {
                    s.typed[q.number]?.takeIf { it.isNotBlank() }?.let { put(q.number.toString(), JsonPrimitive(it)) }
                } else {
                    s.picked[q.number]?.takeIf { it.isNotEmpty() }
                        ?.let { put(q.number.toString(), JsonArray(it.sorted().map(::JsonPrimitive))) }
                }
            }
        }
        // The flag is set before the coroutine starts, so the isSubmitting guard already holds for
        // the next call.
        _state.update { it.copy(isSubmitting = true, error = null) }
        viewModelScope.launch {
            when (val result = api.submit(testId, paper.attemptId, SubmitAnswersRequest(JsonObject(answers)))) {
                is EnrollResult.Success -> {
                    _state.update { it.copy(isSubmitting = false) }
                    // The attempt id from the server's reply is preferred; the paper's id is used
                    // when the reply has no data.
                    _events.send(DynamicTestEvent.GoScore(testId, result.data?.attemptId ?: paper.attemptId, title()))
                }
                is EnrollResult.Error -> _state.update { it.copy(isSubmitting = false, error = errorOf(result)) }
            }
        }
    }

    /**
     * When the paper failed to load there is nothing to retry on screen, so dismissing the error
     * also closes it.
     */
    fun dismissError() {
        _state.update { it.copy(error = null) }
        // Without a paper there is nothing to answer here.
        if (_state.value.paper == null) _events.trySend(DynamicTestEvent.Close)
    }

    fun close() {
        _events.trySend(DynamicTestEvent.Close)
    }

    /**
     * The server's own error is used as is. Otherwise one is built with the screen title, or
     * "Test" when the title is empty.
     */
    private fun errorOf(error: EnrollResult.Error): ErrorData =
        error.error ?: ErrorData(title = title().ifEmpty { "Test" }, message = error.message)
}

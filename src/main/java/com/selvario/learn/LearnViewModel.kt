package com.selvario.learn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/**
 * The learn cards' data on the home dashboard (daily questions, today's test) and the learn pages
 * (practice tests, progress by chapter). One instance is shared by the cards and the pages; the
 * dashboard reloads it when it is pulled to refresh.
 */
class LearnViewModel(private val api: LearnApi) : ViewModel() {

    private val _state = MutableStateFlow(LearnHomeState())

    /** The learn home: whether it is loaded, switched on, and today's test. */
    val state: StateFlow<LearnHomeState> = _state.asStateFlow()

    /** The same home state, under the name the today's-test card reads. */
    val homeState: StateFlow<LearnHomeState> get() = state

    private val _sessionState = MutableStateFlow(LearnSessionState())

    /** Today's daily questions and the answers checked so far. */
    val sessionState: StateFlow<LearnSessionState> = _sessionState.asStateFlow()

    /** Whether the learn area is switched on, for the pages that only link to it. */
    internal val learnUiState: StateFlow<LearnUiState> = state
        .map { LearnUiState(it.home?.enabled == true) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, LearnUiState())

    /** Loads the learn home unless it is loaded or loading. */
    suspend fun refresh() {
        val current = _state.value
        if (current.loaded || current.loading) return
        loadHome()
    }

    /** Reloads the learn home ([force]) or loads it if it is not there yet; the daily set follows. */
    fun reload(force: Boolean) {
        val current = _state.value
        if (current.loading || (!force && current.loaded)) return
        viewModelScope.launch {
            loadHome()
            if (force && _sessionState.value.daily != null) loadDaily()
        }
    }

    private suspend fun loadHome() {
        _state.update { it.copy(loading = true, error = null) }
        when (val result = api.home()) {
            is EnrollResult.Success -> _state.update { it.copy(loading = false, loaded = true, home = result.data) }
            is EnrollResult.Error -> _state.update { it.copy(loading = false, error = result.message ?: "Could not load.") }
        }
    }

    /** Loads today's daily questions with the answers already given today. */
    suspend fun loadDaily() {
        when (val result = api.daily()) {
            is EnrollResult.Success -> {
                val daily = result.data ?: return
                _sessionState.update {
                    it.copy(
                        daily = daily,
                        answers = daily.answers.associateBy { a -> a.questionId },
                        dismissed = !daily.enabled,
                        streak = daily.streak,
                    )
                }
            }
            is EnrollResult.Error -> Unit
        }
    }

    /**
     * Sends the answer to one daily question ([seconds] spent on it) and keeps the checked result;
     * null when it could not be sent.
     */
    suspend fun submitAnswer(questionId: String, options: List<String>, seconds: Int): LearnAnswerResult? {
        _sessionState.update { it.copy(sendingId = questionId) }
        val result = api.answer(questionId, options, seconds)
        val reply = (result as? EnrollResult.Success)?.data
        _sessionState.update { session ->
            if (reply == null) session.copy(sendingId = null)
            else session.copy(
                sendingId = null,
                answers = session.answers + (questionId to reply.result),
                streak = reply.streak,
            )
        }
        return reply?.result
    }

    /** The card's form: one chosen [option] of [question], [elapsedMillis] after it was shown. */
    suspend fun submitAnswer(question: LearnQuestion, option: String, elapsedMillis: Long): LearnAnswerResult? =
        submitAnswer(question.id, listOf(option), (elapsedMillis / 1000).toInt().coerceIn(0, 600))

    /** Makes today's test (or gets the one made earlier today); null when it could not be had. */
    suspend fun loadTodayTest(): LearnTodayTest? {
        val test = (api.todayTest() as? EnrollResult.Success)?.data ?: return null
        _state.update { it.copy(home = it.home?.copy(test = test)) }
        return test
    }

    /** One page of the user's practice tests after [after] (the last loaded test's lastId). */
    suspend fun loadHistory(after: String? = null): LearnHistoryPage? =
        (api.tests(after) as? EnrollResult.Success)?.data

    /**
     * Makes a practice test: fresh questions from the chapters of [fromTestId], else from
     * [chapterIds], else from the user's weakest chapters. Null when it could not be made.
     */
    suspend fun makeTest(fromTestId: String? = null, chapterIds: List<String> = emptyList()): LearnMadeTest? =
        (api.makeTest(fromTestId, chapterIds) as? EnrollResult.Success)?.data

    /** Progress by chapter, of one course or of all the user's courses. */
    suspend fun loadProgress(courseId: String? = null): LearnProgress? =
        (api.progress(courseId) as? EnrollResult.Success)?.data

    companion object {
        /** The clock the cards time answers with, in milliseconds. */
        fun now(): Long = System.currentTimeMillis()
    }
}

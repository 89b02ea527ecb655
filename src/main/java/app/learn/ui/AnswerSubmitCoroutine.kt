package app.learn.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.selvario.learn.LearnQuestion
import com.selvario.learn.LearnViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class AnswerSubmitCoroutine(
    private val viewModel: LearnViewModel,
    private val question: LearnQuestion,
    private val word: String,
    private val haptic: HapticFeedback,
    private val questionIndex: Int,
    private val list: List<LearnQuestion>,
    private val timestamp: MutableLongState,
    private val currentIndexState: MutableIntState,
    private val indexState: MutableIntState
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // Whole seconds since the timestamp, clamped to 0..600: 2500 ms gives 2, and a negative
        // gap gives 0.
        val elapsed = ((LearnViewModel.now() - timestamp.longValue) / 1000).toInt().coerceIn(0, 600)
        val result = viewModel.submitAnswer(question.id, listOf(word), elapsed)
        if (result == null) {
            // Submission failed: bump the counter and stop here.
            currentIndexState.intValue = currentIndexState.intValue + 1
            return
        }
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Hold the result for a moment (longer when wrong), then move on to the next unanswered question,
        // unless the index has already been changed in the meantime.
        delay(if (result.correct) 900L else 1400L)
        // If the index moved during the delay, that choice is kept and nothing is overwritten.
        if (indexState.intValue == questionIndex) {
            // Search after this question first, then wrap to the earliest unanswered one;
            // list.size means every question is answered.
            val nextUnanswered = list.indices.firstOrNull { it > questionIndex && list[it].id !in viewModel.sessionState.value.answers }
                ?: list.indices.firstOrNull { list[it].id !in viewModel.sessionState.value.answers }
                ?: list.size
            indexState.intValue = nextUnanswered
        }
    }
}

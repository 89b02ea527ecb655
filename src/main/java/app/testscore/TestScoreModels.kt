package app.testscore

import com.selvario.models.TestAnswerResult
import kotlinx.serialization.Serializable

/** GET api/tests/{id}/score: one attempt's score and how each question was answered. */
@Serializable
data class TestScoreResponse(
    val testId: String,
    val attemptId: String? = null,
    val title: String? = null,
    val solutionId: String? = null,
    val score: Double = 0.0,
    val maxScore: Double = 0.0,
    val percent: Double = 0.0,
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    val skippedCount: Int = 0,
    val isLeaderboardEnabled: Boolean = false,
    val answers: List<TestAnswerResult> = emptyList(),
)

/** What a score-screen event asks the screen to open; see NavigationEventCollector. */
enum class VideoEventType { OPEN_SOLUTION, OPEN_VIDEO }

/** One-off events the score screen's view model sends to its screen. */
sealed class UiEvent {
    data object Dismissed : UiEvent()
    data class VideoEventSelected(val type: VideoEventType, val params: Map<String, String> = emptyMap()) : UiEvent()
}

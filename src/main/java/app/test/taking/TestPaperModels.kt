package app.test.taking

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** One choice of a question; [value] is what an answer names. */
@Serializable
data class TestOption(
    val value: String,
    val text: String? = null,
    val imageUrl: String? = null,
)

/** One question of a test paper: "single", "multiple" (options) or "fill_blank" (typed). */
@Serializable
data class TestQuestion(
    val number: Int,
    val type: String = "single",
    val questionText: String? = null,
    val imageUrl: String? = null,
    val marks: Double = 0.0,
    val negativeMarks: Double = 0.0,
    val options: List<TestOption> = emptyList(),
)

/** GET api/tests/{id}/paper: the questions of the attempt in progress. */
@Serializable
data class TestPaper(
    val testId: String,
    val attemptId: String,
    val title: String? = null,
    /** A practice attempt (a live test begun after it closed): it is kept off the leaderboard. */
    val practiceMode: Boolean = false,
    val questions: List<TestQuestion> = emptyList(),
)

/** POST api/tests/{id}/attempts/{attemptId}/submit: answers by question number. */
@Serializable
data class SubmitAnswersRequest(val answers: JsonObject)

/** The answer to a submitted attempt. */
@Serializable
data class SubmittedAttempt(
    val testId: String,
    val attemptId: String,
    val title: String? = null,
)

/** POST api/tests/{id}/attempts/{attemptId}/file: a subjective attempt's answer file, base64. */
@Serializable
data class SubmitFileRequest(val fileName: String, val content: String)

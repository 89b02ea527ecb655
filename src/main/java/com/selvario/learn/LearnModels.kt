package com.selvario.learn

import kotlinx.serialization.Serializable

/** One option of a question: its letter ([id]), text and optional picture. */
@Serializable
data class LearnOption(
    val id: String,
    val text: String = "",
    val imageUrl: String? = null,
)

/** A question of the daily set. */
@Serializable
data class LearnQuestion(
    val id: String,
    val text: String = "",
    val imageUrl: String? = null,
    val chapterId: String? = null,
    val options: List<LearnOption> = emptyList(),
)

/** The checked answer to one question: what was chosen, whether it was right, the right options. */
@Serializable
data class LearnAnswerResult(
    val questionId: String,
    val options: List<String> = emptyList(),
    val correct: Boolean = false,
    val correctOptions: List<String> = emptyList(),
    val explanation: String? = null,
)

/** Today's daily questions with the answers already given today and the day streak. */
@Serializable
data class LearnDaily(
    val day: String,
    val enabled: Boolean = true,
    val questions: List<LearnQuestion> = emptyList(),
    val answers: List<LearnAnswerResult> = emptyList(),
    val streak: Int = 0,
)

/** The server's reply to an answer: the checked answer and the streak after it. */
@Serializable
data class LearnAnswerReply(
    val result: LearnAnswerResult,
    val streak: Int = 0,
)

/** The today's-test switch of the course settings. */
@Serializable
data class LearnDailyTestSettings(
    val enabled: Boolean? = null,
    val questionsPerTest: Int? = null,
)

@Serializable
data class LearnSettings(
    val dailyTest: LearnDailyTestSettings? = null,
)

/** Today's test once it is made: the runner's parameters and how the user did in it. */
@Serializable
data class LearnTodayTest(
    val testId: String,
    val runnerPath: String,
    val attemptId: String,
    val title: String = "",
    val questionCount: Int? = null,
    val attemptCount: Int = 0,
    val scorePercent: Double? = null,
)

/** The learn area's home: switched on or not, its settings, today's test and whether it can open. */
@Serializable
data class LearnHome(
    val enabled: Boolean = false,
    val settings: LearnSettings? = null,
    val test: LearnTodayTest? = null,
    val canOpen: Boolean = false,
)

/** A practice test in the user's list. [minutes] holds the test's time in seconds. */
@Serializable
data class LearnTest(
    val id: String,
    val title: String = "",
    val lastId: String? = null,
    val source: String = "",
    val questionCount: Int = 0,
    val minutes: Int? = null,
    val practiceMode: Boolean = false,
    val attempts: Int = 0,
    val percent: Double? = null,
)

/** One page of the user's practice tests, newest first. */
@Serializable
data class LearnHistoryPage(
    val tests: List<LearnTest> = emptyList(),
    val hasMore: Boolean = false,
)

/** A test just made. */
@Serializable
data class LearnMadeTest(
    val test: LearnTest,
)

/** A chapter and how well the user knows it: [mastery] is right answers / answers (null when none). */
@Serializable
data class LearnChapter(
    val id: String,
    val title: String = "",
    val answered: Int = 0,
    val correct: Int = 0,
    val mastery: Double? = null,
)

@Serializable
data class LearnCourseProgress(
    val id: String,
    val title: String = "",
    val chapters: List<LearnChapter> = emptyList(),
)

/** Progress per chapter, by course. */
@Serializable
data class LearnProgress(
    val courses: List<LearnCourseProgress> = emptyList(),
)

/** The learn home as the cards read it: loading, loaded, the last error and the home itself. */
data class LearnHomeState(
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null,
    val home: LearnHome? = null,
) {
    val canOpen: Boolean get() = home?.canOpen == true
}

/** The daily questions' session: the set, the checked answers by question id, the one being sent. */
data class LearnSessionState(
    val daily: LearnDaily? = null,
    val answers: Map<String, LearnAnswerResult> = emptyMap(),
    val sendingId: String? = null,
    val dismissed: Boolean = false,
    val streak: Int = 0,
) {
    /** How many of today's questions are answered, and how many of them rightly. */
    val answered: Int get() = daily?.questions?.count { it.id in answers } ?: 0
    val correct: Int get() = daily?.questions?.count { answers[it.id]?.correct == true } ?: 0
}

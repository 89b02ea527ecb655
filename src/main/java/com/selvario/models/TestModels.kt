package com.selvario.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How a test is answered: questions on screen, or a paper uploaded as a file. */
@Serializable
enum class TestType {
    @SerialName("OBJECTIVE") OBJECTIVE,
    @SerialName("SUBJECTIVE") SUBJECTIVE,
}

/** A test as its instruction page shows it. Dates are ISO-8601 instants. */
@Serializable
data class TestInformationData(
    val id: String? = null,
    val title: String? = null,
    val fallbackTitle: String? = null,
    val name: String? = null,
    val description: String? = null,
    val testType: TestType = TestType.OBJECTIVE,
    val totalQuestions: Int = 0,
    val instructions: String? = null,
    val isLiveTest: Boolean = false,
    val startDate: String? = null,
    val endDate: String? = null,
    val resultDate: String? = null,
    val solutionPdfUrl: String? = null,
    val submissionStatus: String? = null,
    val isCompleted: Boolean = false,
    val solutionId: String? = null,
)

/** The user's latest attempt of a test: "in_progress", "completed" or "checked". */
@Serializable
data class CurrentAttemptInfo(
    val id: String? = null,
    val status: String? = null,
    /** Made while a live test was open (false for practice after it closed). */
    val live: Boolean = false,
)

enum class AttemptStatus {
    IN_PROGRESS, COMPLETED, NONE;

    companion object {
        fun fromValue(value: String?): AttemptStatus = when (value?.lowercase()) {
            "in_progress" -> IN_PROGRESS
            "completed", "submitted", "checked" -> COMPLETED
            else -> NONE
        }
    }
}

/** GET api/tests/{id}: the test, the user's attempt and whether its leaderboard is on. */
@Serializable
data class TestInstructionResponse(
    val test: TestInformationData,
    val attempt: CurrentAttemptInfo? = null,
    val isLeaderboardEnabled: Boolean? = null,
    val serverTime: Long = 0L,
)

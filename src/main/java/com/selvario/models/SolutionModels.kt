/*
 * Holds a test's solution videos and the user's per-question answer results, decoded with
 * kotlinx.serialization. An answer result may carry a solutionVideoId, and TestAnswerPage pages
 * the results.
 */
package com.selvario.models

import kotlinx.serialization.Serializable

/** One question's solution video in a test's solution set. */
@Serializable
data class SolutionVideo(
    val id: String? = null,
    val title: String? = null,
    val questionId: String? = null,
    val questionNumber: String? = null,
    val videoUrl: String? = null,
) {
    /**
     * Returns the id field unchanged, so the result is null when the server sent no id.
     */
    fun videoId(): String? = id
    fun videoTitle(): String? = title
}

/** How the user answered one question of a test. */
@Serializable
data class TestAnswerResult(
    val questionId: String,
    val questionNumber: String,
    val question: String,
    val yourAnswer: String? = null,
    val correctAnswer: String,
    val isCorrect: Boolean = false,
    val solutionVideoId: String? = null,
)

/**
 * A solution set. videos defaults to an empty list when the key is missing.
 */
@Serializable
data class SolutionVideoSet(
    val solutionId: String,
    val title: String? = null,
    val videos: List<SolutionVideo> = emptyList(),
)

/**
 * One page of answers. When both keys are missing, page defaults to 1 and hasMore to false, so the
 * page reads as a single last page.
 */
@Serializable
data class TestAnswerPage(
    val answers: List<TestAnswerResult> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
)

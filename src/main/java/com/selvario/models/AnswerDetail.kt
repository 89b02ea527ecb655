package com.selvario.models

import kotlinx.serialization.Serializable

/**
 * One answered question of a test as the answer page shows it: the question, the user's answer
 * marked against the right one (status "correct", "incorrect" or "skipped"), the marks and the
 * explanation. A "fill_blank" question carries [userAnswer]/[correctAnswer], the others [options].
 */
@Serializable
data class AnswerDetailResponse(
    val questionNumber: Int? = null,
    val type: String? = null,
    val questionText: String? = null,
    val imageUrl: String? = null,
    val marks: Double? = null,
    val negativeMarks: Double? = null,
    val status: String? = null,
    val isCorrect: Boolean? = null,
    val score: Double? = null,
    val userAnswer: String? = null,
    val correctAnswer: String? = null,
    val options: List<AnswerDetailOption>? = null,
    val explanation: String? = null,
    val explanationImageUrl: String? = null,
)

/** One option of a question: whether the user picked it and whether it is a right one. */
@Serializable
data class AnswerDetailOption(
    val value: String? = null,
    val text: String? = null,
    val imageUrl: String? = null,
    val isSelected: Boolean = false,
    val isCorrect: Boolean = false,
)

/*
 * Click handler for one answer result that passes its question number to the callback and does
 * nothing when the number is not a number.
 */
package app.testscore

import com.selvario.models.TestAnswerResult

internal class AnswerClickAction(
    private val result: TestAnswerResult,
    private val callback: (Int) -> Unit,
) : () -> Unit {

    override fun invoke() {
        result.questionNumber.toIntOrNull()?.let { idx ->
            callback(idx)
        }
    }
}

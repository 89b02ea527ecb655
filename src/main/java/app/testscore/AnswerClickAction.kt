/*
 * Click handler for one answer result that passes its questionId to the callback and does nothing
 * when questionId is null.
 */
package app.testscore

import com.selvario.models.TestAnswerResult

internal class AnswerClickAction(
    private val result: TestAnswerResult,
    private val callback: (Int) -> Unit,
) : () -> Unit {

    override fun invoke() {
        result.questionId?.let { idx ->
            callback(idx)
        }
    }
}

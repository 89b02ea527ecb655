/*
 * Collects submission events from a flow. A ready result becomes an onResult call with the test's
 * title and id, a finish event calls onFinished, and every other event is ignored.
 */
package app.test.taking

import kotlinx.coroutines.flow.FlowCollector
import submission.SubmitEvent

internal class ResultEventCollector(
    private val onResult: (resultId: String, resultType: String, testId: String) -> Unit,
    private val content: TestContent,
    private val onFinished: () -> Unit,
) : FlowCollector<SubmitEvent> {
    override suspend fun emit(value: SubmitEvent) {
        when (value) {
            is SubmitEvent.ResultReady -> {
                // The !! on resultId makes a ResultReady without an id throw. A null title falls
                // back to "Test".
                onResult(value.resultId!!, content.title ?: "Test", content.id)
            }
            is SubmitEvent.Finished -> onFinished()
            else -> {}
        }
    }
}

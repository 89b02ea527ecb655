/*
 * Calls viewModel.refresh only when the collected value is true and ignores false values.
 */
package app.testscore

import kotlinx.coroutines.flow.FlowCollector

internal class LoadResultCollector(
    private val viewModel: TestScoreViewModel,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel.refresh()
        }
    }
}

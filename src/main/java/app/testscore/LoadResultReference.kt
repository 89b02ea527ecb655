/*
 * Calls viewModel.loadResult on every invocation; it takes no arguments.
 */
package app.testscore

internal class LoadResultReference(
    private val viewModel: TestScoreViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.loadResult()
    }
}

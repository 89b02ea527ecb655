/*
 * A no-argument function that calls the view model's loadResult on each invocation.
 */
package ui.test.score

internal class LoadResultReference(private val viewModel: TestScoreViewModel) : () -> Unit { fun invokeLoadResult() = viewModel.loadResult(); override fun invoke() = invokeLoadResult() }

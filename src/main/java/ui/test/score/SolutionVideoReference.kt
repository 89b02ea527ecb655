/*
 * Forwards both arguments, with the second one nullable, to the view model's goSolutionVideoScreen
 * call.
 */
package ui.test.score

internal class SolutionVideoReference(private val viewModel: TestScoreViewModel) : (String, String?) -> Unit { fun goSolutionVideo(ft: String, si: String?) = viewModel.goSolutionVideoScreen(ft, si); override fun invoke(ft: String, si: String?) = goSolutionVideo(ft, si) }

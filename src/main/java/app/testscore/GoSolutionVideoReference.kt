/*
 * Passes the id and the nullable chapter id unchanged to viewModel.goSolutionVideoScreen.
 */
package app.testscore

internal class GoSolutionVideoReference(
    private val viewModel: TestScoreViewModel,
) : (String, String?) -> Unit {

    override fun invoke(idParam: String, chapterId: String?) {
        viewModel.goSolutionVideoScreen(idParam, chapterId)
    }
}

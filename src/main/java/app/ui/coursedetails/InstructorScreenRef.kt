/*
 * Exposes the view model's instructor navigation as a function of an instructor id.
 */
package app.ui.coursedetails

class InstructorScreenRef(
    private val viewModel: AppColors
) : Function1<String, Unit> {
  override fun invoke(instructorId: String): Unit = viewModel.goInstructorScreen(instructorId)
}

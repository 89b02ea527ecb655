/*
 * Forwards an FAQ id to the view model's FAQ toggle as a function.
 */
package app.ui.coursedetails

class FaqToggleRef(
    private val viewModel: AppColors
) : Function1<String, Unit> {
  override fun invoke(faqId: String): Unit = viewModel.toggleFaq(faqId)
}

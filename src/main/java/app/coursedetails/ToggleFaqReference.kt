/*
 * Function object that forwards a FAQ id unchanged to viewModel.toggleFaq when invoked.
 */
package app.coursedetails

internal class ToggleFaqReference(private val viewModel: CourseDetailViewModel) : (String) -> Unit {
    fun toggleFaq2(faqId: String) {
        viewModel.toggleFaq(faqId)
    }

    override fun invoke(p1: String) = toggleFaq2(p1)
}

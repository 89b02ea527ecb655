/*
 * Function object that forwards the selected PricingWrapper unchanged to
 * viewModel.onPriceContinueClick when invoked as a (PricingWrapper) -> Unit.
 */
package app.coursedetails

import com.selvario.models.PricingWrapper

internal class PriceContinueReference(private val viewModel: CourseDetailViewModel) : (PricingWrapper) -> Unit {
    fun onPriceContinueClick2(wrapper: PricingWrapper) {
        viewModel.onPriceContinueClick(wrapper)
    }

    override fun invoke(p1: PricingWrapper) = onPriceContinueClick2(p1)
}

/*
 * Adapts the view model's price-continue handler into a function that takes the pricing wrapper.
 */
package app.ui.coursedetails

import com.selvario.models.PricingWrapper

class PriceContinueRef(
    private val viewModel: AppColors
) : Function1<PricingWrapper, Unit> {
  override fun invoke(wrapper: PricingWrapper): Unit = viewModel.onPriceContinueClick(wrapper)
}

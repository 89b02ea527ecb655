/*
 * Calls the view model's payment-success handler only when the completion flag is exactly true; a
 * null or false flag does nothing.
 */
package app.ui.coursedetails

import navigation.BackStackEntry

class PaymentResultHandler(
    private val paymentCompleted: Boolean?,
    private val backStackEntry: BackStackEntry?,
    private val viewModel: AppColors
) {
    suspend operator fun invoke() {
        if (paymentCompleted == true) {
            // The stored result is read but not used further
            backStackEntry?.savedState()
                ?.get<Boolean>("paymentResult")
            viewModel.onPaymentSuccess()
        }
    }
}

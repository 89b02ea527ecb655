/*
 * Exposes only cancelling, delegating straight to the confirm view model.
 */
package app.esewa.ui

import payment.EsewaConfirmViewModel

class CancelPaymentAction(
    private val viewModel: EsewaConfirmViewModel
) {
    fun cancel() = viewModel.cancel()
}

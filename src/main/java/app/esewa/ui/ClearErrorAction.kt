/*
 * Exposes only error clearing, delegating straight to the login view model.
 */
package app.esewa.ui

import payment.EsewaLoginViewModel

class ClearErrorAction(
    private val viewModel: EsewaLoginViewModel
) {
    fun clearError() = viewModel.clearError()
}

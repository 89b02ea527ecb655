/*
 * Exposes only error-dialog dismissal, delegating to the confirm view model.
 */
package app.esewa.ui

import payment.EsewaConfirmViewModel

class DismissErrorAction(
    private val viewModel: EsewaConfirmViewModel
) {
    fun dismissErrorDialog() = viewModel.dismissErrorDialog()
}

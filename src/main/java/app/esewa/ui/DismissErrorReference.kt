/*
 * Turns the payment view model's error-dialog dismissal into a no-argument function; each invoke
 * calls dismissErrorDialog.
 */
package app.esewa.ui

import app.esewa.viewmodel.EsewaConfirmViewModel

internal class DismissErrorReference(
    private val receiver: EsewaConfirmViewModel
) : () -> Unit {

    fun dismissError() {
        receiver.dismissErrorDialog()
    }

    override fun invoke() {
        dismissError()
    }
}

/*
 * Wraps the payment view model's cancel as a no-argument function; invoking it calls cancel.
 */
package app.esewa.ui

import app.esewa.viewmodel.EsewaConfirmViewModel

internal class CancelPaymentReference(
    private val receiver: EsewaConfirmViewModel
) : () -> Unit {

    fun cancelPayment() {
        receiver.cancel()
    }

    override fun invoke() {
        cancelPayment()
    }
}

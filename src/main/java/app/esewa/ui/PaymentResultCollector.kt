/*
 * Adapts a flow of payment results into one four-argument callback: emit hands each value to
 * onPaymentResult, which flattens it into a success flag, a message and two optional strings.
 */
package app.esewa.ui

import app.esewa.viewmodel.EsewaPaymentResult
import kotlinx.coroutines.flow.FlowCollector

/** Forwards each payment result to the callback as (success, message, extra, extra). */
internal class PaymentResultCollector(
    private val onResult: (Boolean, String?, String?, String?) -> Unit
) : FlowCollector<EsewaPaymentResult> {

    override suspend fun emit(value: EsewaPaymentResult) {
        onPaymentResult(value)
    }

    fun onPaymentResult(paymentResult: EsewaPaymentResult) {
        // Only Success fills the last two arguments, so callers get null for them on failure or
        // cancellation.
        when (paymentResult) {
            is EsewaPaymentResult.Success -> {
                onResult(true, paymentResult.message, paymentResult.referenceId, paymentResult.data)
            }
            is EsewaPaymentResult.Failure -> {
                onResult(false, paymentResult.message, null, null)
            }
            is EsewaPaymentResult.Cancelled -> {
                // Cancelled carries no message here, so a fixed text is sent, reported as false.
                onResult(false, "Cancelled by user", null, null)
            }
        }
    }
}

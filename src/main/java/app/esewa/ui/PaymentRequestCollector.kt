/*
 * Filters UI events down to payment requests: onPaymentRequest ignores any other event, reads six
 * strings from the request's parameter map and passes them to the callback in a fixed order.
 */
package app.esewa.ui

import app.esewa.event.UiEvent
import kotlinx.coroutines.flow.FlowCollector

/** Starts a payment with the request's parameters, using defaults for missing ones. */
internal class PaymentRequestCollector(
    private val onRequest: (String, String, String, String, String, String) -> Unit
) : FlowCollector<UiEvent> {

    override suspend fun emit(value: UiEvent) {
        onPaymentRequest(value)
    }

    fun onPaymentRequest(event: UiEvent) {
        if (event is UiEvent.PaymentRequested) {
            val parameters = event.parameters
            // Absent keys get defaults, such as "0" for amount and "test" for environment; a
            // non-String value makes the cast throw.
            val amount = parameters["amount"] as String? ?: "0"
            val productName = parameters["productName"] as String? ?: ""
            val productId = parameters["productId"] as String? ?: ""
            val callbackUrl = parameters["callbackUrl"] as String? ?: ""
            val environment = parameters["environment"] as String? ?: "test"
            val thumbnailUrl = parameters["thumbnailUrl"] as String? ?: ""
            onRequest(amount, productName, productId, callbackUrl, environment, thumbnailUrl)
        }
    }
}

/*
 * Bridges a flow of chapter events to a checkout callback: emit passes each event to
 * handleCheckoutEvent, which acts only on payload events and ignores every other kind.
 */
package app.esewa.ui

import chapter.ChapterEvent
import kotlinx.coroutines.flow.FlowCollector

class CheckoutEventCollector(
    private val onCheckout: (
        amount: String,
        productName: String,
        productId: String,
        callbackUrl: String,
        environment: String,
        thumbnailUrl: String
    ) -> Unit
) : FlowCollector<ChapterEvent> {

    override suspend fun emit(value: ChapterEvent) {
        handleCheckoutEvent(value)
    }

    private fun handleCheckoutEvent(event: ChapterEvent) {
        when (event) {
            is ChapterEvent.ChapterEventPayload -> {
                val params = event.params
                // Missing or null entries get defaults, so onCheckout never receives null: amount
                // becomes "0", environment becomes "test", and the rest become empty strings.
                val amount = params["amount"] ?: "0"
                val productName = params["productName"] ?: ""
                val productId = params["productId"] ?: ""
                val callbackUrl = params["callbackUrl"] ?: ""
                val environment = params["environment"] ?: "test"
                val thumbnailUrl = params["thumbnailUrl"] ?: ""
                // All six arguments are plain strings, so this order must match the lambda's
                // parameter order.
                onCheckout(amount, productName, productId, callbackUrl, environment, thumbnailUrl)
            }
            else -> {}
        }
    }
}

/*
 * Holds fixed composable content lambdas as object properties, so callers pass the same instances
 * every time instead of creating new lambdas during composition.
 */
package app.payment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared content-lambda singletons for the PaymentScreen composables.
 */
internal object PaymentScreenSingletons {

    /**
     * Emits nothing, for a slot that needs content but should show none.
     */
    val placeholderContent: @Composable () -> Unit = {
        // No content
    }

    /**
     * The RowScope receiver lets this fit row-scoped content slots.
     */
    val closeButtonContent: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    val waitingTextContent: @Composable () -> Unit = {
        Text("Waiting for your payment")
    }

    val browserInstructionContent: @Composable () -> Unit = {
        Text(
            "Complete the payment in the browser, then come back here. " +
                "This updates on its own once Razorpay confirms it."
        )
    }
}

/*
 * Keeps two fixed composable lambdas as object properties so the same instances are reused: a
 * close icon whose content description is read by accessibility services, and the label for an
 * optional transaction ID field.
 */
package app.payment.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.selvario.components.text.AppText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close

/**
 * Shared content-lambda singletons for ManualPaymentSheet and its input fields.
 */
internal object ManualPaymentSheetSingletons {

    val closeIconContent: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Close"
        )
    }

    val transactionIdFieldContent: @Composable () -> Unit = {
        AppText("Transaction ID (optional)")
    }
}

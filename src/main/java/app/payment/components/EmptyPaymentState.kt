/*
 * Shows a full-screen, centered error view with an icon, a title, a message and a retry button
 * that hands the tap back to the caller through onRetry. The text comes from an ErrorData
 * argument, which has its own default when the argument is left out and separate fallbacks when
 * null is passed.
 */
package app.payment.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.icons.SIconView
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.AppText
import com.selvario.models.ErrorData
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.ui.text.style.TextOverflow

/**
 * Passing error = null differs from leaving it out: leaving it out uses the payment-methods
 * ErrorData, while null makes both texts fall back to the generic strings.
 */
@Composable
fun EmptyPaymentState(
    onRetry: () -> Unit,
    error: ErrorData? = ErrorData(
        "Unable to Load Payment Methods",
        "We couldn't load the payment methods. " +
            "Please check your connection and try again."
    ),
    modifier: Modifier = Modifier
) {
// The caller's modifier is applied first, then fillMaxSize and 32dp padding, so spacedBy with
// CenterVertically groups the four children in the middle with 16dp gaps.
Column(
    modifier = modifier
        .fillMaxSize()
        .padding(32.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    horizontalAlignment = Alignment.CenterHorizontally
) {
    SIconView(
        imageVector = Icons.Default.ErrorOutline,
        modifier = Modifier.size(72.dp),
        tint = MaterialTheme.colorScheme.error
    )

    AppText(
        text = error?.title ?: "Error",
        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Black),
        overflow = TextOverflow.Ellipsis,
        color = MaterialTheme.colorScheme.onBackground
    )

    // The 0.7 alpha makes the message dimmer than the title.
    AppText(
        text = error?.message ?: "Something went wrong",
        style = MaterialTheme.typography.bodyMedium,
        overflow = TextOverflow.Ellipsis,
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
    )

    SecondaryButton(
        text = "Retry",
        onClick = onRetry
    )


}
}

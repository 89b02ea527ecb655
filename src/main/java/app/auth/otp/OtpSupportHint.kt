/*
 * Shows a centered support hint under the code entry, with optional tappable phone and email lines
 * that open the dialer or mail app through the platform URI handler. Each contact line appears
 * only when its value is not blank. The two private helpers only build a tel: or mailto: URI and
 * pass it to the handler taken from the composition.
 */
package app.auth.otp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selvario.components.text.STextView

/**
 * Secondary support copy under OTP (size/color from theme).
 */
@Composable
fun OtpSupportHint(
    supportEmail: String?,
    supportPhone: String?,
    modifier: Modifier = Modifier,
) {
    // This returns before anything is read or laid out. When both values are null, empty or
    // whitespace only, nothing is shown, not even the heading.
    if (supportEmail.isNullOrBlank() && supportPhone.isNullOrBlank()) return

    // The handler is read here because a composition local can only be read in composable code.
    // The click lambdas below capture it.
    val uriHandler = LocalUriHandler.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        STextView.render(
            text = "Didn't receive the code?",
            textStyle = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            textColor = MaterialTheme.colorScheme.onSurface,
        )
        // When both contacts are present, the phone line comes before the email line.
        if (!supportPhone.isNullOrBlank()) {
            STextView.render(
                text = "Call support: $supportPhone",
                modifier = Modifier
                    .clickable { launchDialer(uriHandler, supportPhone) }
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                textStyle = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
                textColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
            )
        }
        if (!supportEmail.isNullOrBlank()) {
            STextView.render(
                text = "Email support: $supportEmail",
                modifier = Modifier
                    .clickable { launchMailto(uriHandler, supportEmail) }
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                textStyle = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
                textColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
            )
        }
    }
}

private fun launchDialer(uriHandler: UriHandler, phone: String) {
    // The number is inserted as given, with no trimming or encoding, so "12 34" becomes "tel:12
    // 34".
    uriHandler.openUri("tel:$phone")
}

private fun launchMailto(uriHandler: UriHandler, email: String) {
    // The address is inserted unchanged, in the same way as the phone number.
    uriHandler.openUri("mailto:$email")
}

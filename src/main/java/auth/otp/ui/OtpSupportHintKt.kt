/*
 * Shows a help block offering ways to reach support: a heading, then one tappable line for each
 * contact value that is present. Tapping a line hands a tel: or mailto: URI to the platform URI
 * handler, which opens the dialer or mail app. When both values are null or blank, the composable
 * returns before emitting anything, so nothing takes up space.
 */
package auth.otp.ui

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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selvario.components.text.AppText
import kotlin.text.isNullOrBlank

/**
 * The phone and email values are independent, so either one may be null. The phone line is always
 * placed above the email line.
 */
@Composable
fun OtpSupportHint(
    supportEmail: String?,
    supportPhone: String?,
    modifier: Modifier = Modifier
) {

    // Don't show anything if both are missing/blank
    if (supportEmail.isNullOrBlank() && supportPhone.isNullOrBlank()) return

    // The handler is captured here during composition, because CompositionLocal values cannot be
    // read inside the non-composable click lambdas below.
    val uriHandler = LocalUriHandler.current

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {

        // The heading appears whenever at least one contact line will follow.
        AppText.STextView(
            "Didn't receive the code?",
            textStyle = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            textColor = MaterialTheme.colorScheme.onSurface
        )

        if (!supportPhone.isNullOrBlank()) {

            AppText.STextView(
                "Call support: $supportPhone",
                modifier = Modifier
                    .clickable {
                        // The same supportPhone string appears in both the visible label and the
                        // URI.
                        uriHandler.openUri("tel:$supportPhone")
                    }
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                textStyle = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
                textColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f)
            )
        }

        if (!supportEmail.isNullOrBlank()) {

            AppText.STextView(
                "Email support: $supportEmail",
                modifier = Modifier
                    .clickable {
                        // The same supportEmail string is used for both the label and the mailto:
                        // target.
                        uriHandler.openUri("mailto:$supportEmail")
                    }
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                textStyle = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
                textColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f)
            )
        }
    }
}

/*
 * Renders a one-time-code entry form: a code field above a fixed-height row that shows either a
 * countdown label or a tappable resend link, depending on isFinished. The composable keeps no
 * state of its own. otpValue, currentTime and isFinished all come from the caller, and edits go
 * back out through onOTPValueChange, so the caller owns every value shown here.
 */
package app.auth.otp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.otp.otpEditText
import app.resources.Res
import app.resources.resendScreen
import app.spans.ResendSpans
import app.style.SizeTokens
import app.time.TimeFormatter
import com.selvario.components.text.ClickableText
import com.selvario.components.text.STextView
import org.jetbrains.compose.resources.stringResource

/**
 * With the defaults, the field is an empty six-slot field, the countdown is still running, and no
 * time is known, so the row below shows 0.
 */
@Composable
fun OTPForm(
    otpValue: String = "",
    modifier: Modifier = Modifier,
    isFinished: Boolean = false,
    currentTime: Long? = null,
    onOTPValueChange: (String, isOTPCompleted: Boolean) -> Unit,
    otpCount: Int = 6,
    onResendClicked: () -> Unit,
) {
    // defaultMinSize keeps the column at least the minimum touch-target height even when its
    // children measure smaller.
    Column(
        modifier = modifier
            .defaultMinSize(minHeight = SizeTokens.minTouchTarget)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top
    ) {

        otpEditText(
            text = otpValue,
            onOtpTextChange = onOTPValueChange,
            otpCount = otpCount
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The fixed 38.dp height stays the same whether the row holds the timer text or the resend
        // link.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(38.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While the countdown runs, currentTime (0 when not given) is shown after the resend
            // label and no resend action is offered.
            if (!isFinished) {
                // currentTime is turned into a string before formatting, so 45 reaches
                // TimeFormatter as "45"; the formatted result is added after a single space.
                val timerText =
                    stringResource(Res.string.resendScreen) + " ${TimeFormatter.format(
                        (currentTime ?: 0L).toString()
                    )}"
                STextView.render(
                    text = timerText,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
            } else {
                // Any annotation click runs onResendClicked, whichever span was hit.
                val resendState = ResendSpans.spans()
                ClickableText.render(
                    clickableSpans = resendState,
                    modifier = Modifier.fillMaxWidth(),
                    onAnnotationClick = {
                        onResendClicked()
                    }
                )
            }
        }
    }
}

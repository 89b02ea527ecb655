/*
 * Lays out the one-time code section of a screen: a code input on top and, under it, a row that
 * shows either a countdown until resend is allowed or a tappable resend link. The caller owns all
 * state. It holds otpValue, receives edits through onOTPValueChange, and drives isFinished and
 * currentTime. The form keeps nothing between recompositions.
 */
package auth.otp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.Dimens
import com.selvario.components.text.AppText
import com.selvario.components.text.STextViewWithClickable
import org.jetbrains.compose.resources.stringResource
import otp.SOTPEditText
import resend.resendTextSegments
import resources.Res
import resources.resend_otp_in
import timer.formatCountdown

/**
 * isFinished chooses what the lower row shows. currentTime is read only while isFinished is false,
 * and onResendClicked can only fire once it is true.
 */
@Composable
fun OTPForm(
    otpValue: String = "",
    modifier: Modifier = Modifier,
    isFinished: Boolean = false,
    currentTime: Long? = null,
    onOTPValueChange: (String, Boolean) -> Unit,
    otpCount: Int = 6,
    onResendClicked: (() -> Unit)
) {

    // The column fills its parent but never grows wider than Dimens.dimen1Default, so the input
    // and the row below share one width.
    Column(
        modifier = modifier
            .widthIn(max = Dimens.dimen1Default)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top
    ) {

        // OTP input
        SOTPEditText(
            otp = otpValue,
            onOTPValueChange = onOTPValueChange,
            otpCount = otpCount
        )
        Spacer(modifier = Modifier.height(12.dp))

        //CountDown / Resend
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(38.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The row keeps a fixed 38dp height in both branches, so the layout does not shift
            // when the countdown gives way to the resend link.
            if (!isFinished) {

                // The localized label and the formatted time are joined with one space. The Long
                // is turned into a string before it goes to formatCountdown.
                AppText.STextView(
                    text = stringResource(Res.string.resend_otp_in) + (currentTime?.let { " ${formatCountdown(it.toString())}" } ?: ""),
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
            } else {
                // The text comes from resendTextSegments(), and any click reported through
                // onLinkClick is forwarded to onResendClicked.
                STextViewWithClickable(
                    value = resendTextSegments(),
                    modifier = Modifier.fillMaxWidth(),
                    onLinkClick = { onResendClicked() }
                )
            }
        }
    }
}

/*
 * Shows a one-time-code entry field that keeps only digits. It cuts the input to the allowed
 * length and reports on every change whether the code is complete.
 */
package app.otp

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType

/** A one-time-code field of [numOfDigits] digits; [onOtpChange] gets the text and whether it is full. */
@Composable
fun OtpEditText(
    otpText: String,
    onOtpChange: (String, Boolean) -> Unit,
    numOfDigits: Int = 6,
) {
    // The NumberPassword keyboard shows digits only, and the test tag lets UI tests find the
    // field.
    OutlinedTextField(
        value = otpText,
        onValueChange = { text ->
            val digits = text.filter(Char::isDigit).take(numOfDigits)
            onOtpChange(digits, digits.length == numOfDigits)
        },
        placeholder = { Text("0".repeat(numOfDigits)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.testTag("otp"),
    )
}

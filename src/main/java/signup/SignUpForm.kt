package signup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.resources.Res
import app.resources.email
import app.resources.fullName
import app.resources.phoneNumber
import com.selvario.components.edittext.SEditText
import org.jetbrains.compose.resources.stringResource

/**
 * A composable function that renders the sign-up form for user registration.
 *
 * This form includes fields for the user's full name, email, and phone number.
 * It is responsible for handling user input and passing the values to the
 * parent composable through callback functions.
 *
 * @param modifier The modifier to be applied to the layout. This allows for customization
 * of the form's appearance and behavior, such as padding or size.
 * @param fullNameValueText The current value of the full name input field.
 * @param phoneNumberValueText The current value of the phone number input field.
 * @param emailValueText The current value of the email input field.
 * @param onEmailValueChange Callback triggered when the email input value changes.
 * @param onFullNameValueChange Callback triggered when the full name input value changes.
 * @param onPhoneNumberValueChange Callback triggered when the phone number input value changes.
 */
@Composable
fun SignUpForm(
    modifier: Modifier = Modifier,
    fullNameValueText: String = "",
    phoneNumberValueText: String = "",
    emailValueText: String = "",
    onEmailValueChange: (String) -> Unit = {},
    onFullNameValueChange: (String) -> Unit = {},
    onPhoneNumberValueChange: (String) -> Unit = {},
) {
    // The form holds no state. Each field shows only what the caller passes in, so with the
    // default no-op callbacks typing never changes the text. spacedBy puts 16.dp between fields
    // only, not before the first or after the last.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        SEditText(
            value = fullNameValueText,
            label = stringResource(Res.string.fullName),
            onValueChange = onFullNameValueChange
        )
        // KeyboardType.Email only picks the keyboard layout and does not validate the address.
        SEditText(
            value = emailValueText,
            label = stringResource(Res.string.email),
            keyboard = KeyboardType.Email,
            onValueChange = onEmailValueChange
        )
        // Only this last field sets ImeAction.Done, so the keyboard offers to finish here, while
        // the other two keep SEditText's default action. The prefix is passed separately from
        // value.
        SEditText(
            value = phoneNumberValueText,
            preText = "+977 ",
            label = stringResource(Res.string.phoneNumber),
            keyboard = KeyboardType.Phone,
            onValueChange = onPhoneNumberValueChange,
            imeAction = ImeAction.Done
        )
    }
}

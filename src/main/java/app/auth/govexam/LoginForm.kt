/*
 * Renders a stateless login form with one identifier field, a password field and a row of two text
 * buttons. The caller holds every field value and gets each edit through the matching callback, so
 * text changes only when the caller passes the new value back in. shouldShowEmail chooses whether
 * the identifier field is email or phone, and only the shown field's value and callback are used.
 */
package app.auth.govexam

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.resources.Res
import app.resources.dontHaveAccountQuestion
import app.resources.email
import app.resources.forgotPasswordQuestion
import app.resources.password
import app.resources.phoneNumber
import app.style.SizeTokens
import com.selvario.components.button.STextButton
import com.selvario.components.edittext.SEditText
import input.ImeActions
import input.InputTypes
import org.jetbrains.compose.resources.stringResource

/**
 * Every parameter has a default, so the form can be shown with no arguments. Because
 * shouldShowEmail defaults to true, the phone value and callback are ignored unless the caller
 * sets it to false.
 */
@Composable
fun LoginForm(
    phoneValueText: String = "",
    passwordValueText: String = "",
    emailValueText: String = "",
    onPhoneValueChange: (String) -> Unit = {},
    onPasswordValueChange: (String) -> Unit = {},
    onEmailValueChange: (String) -> Unit = {},
    onForgotPasswordClicked: () -> Unit = {},
    goSignUpScreenButtonClicked: () -> Unit = {},
    modifier: Modifier = Modifier,
    shouldShowEmail: Boolean = true,
) {
    // The caller's modifier applies only to this outer Column, while the Row below builds its own.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {

        if (shouldShowEmail) {
            SEditText(
                value = emailValueText,
                label = stringResource(Res.string.email),
                onValueChange = onEmailValueChange,
                inputType = InputTypes.Email,
            )
        } else {
            // The "+977 " text goes in assistiveText, not in value, so the field's value is
            // exactly phoneValueText.
            SEditText(
                value = phoneValueText,
                label = stringResource(Res.string.phoneNumber),
                inputType = InputTypes.PhoneNumber,
                onValueChange = onPhoneValueChange,
                assistiveText = "+977 ",
            )
        }
        // Only the password field sets the Done IME action, which suits it as the form's last
        // input.
        SEditText(
            value = passwordValueText,
            label = stringResource(Res.string.password),
            inputType = InputTypes.Password,
            onValueChange = onPasswordValueChange,
            fillImeAction = ImeActions.Done
        )

        // The minimum height keeps the buttons at touch-target size, and SpaceBetween pushes the
        // two buttons to opposite ends.
        Row(
            modifier = Modifier.defaultMinSize(minHeight = SizeTokens.minTouchTarget).fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ){
            // Neither button reads the field values; each only calls the caller's callback.
            STextButton(
                onclick = onForgotPasswordClicked,
                label = stringResource(Res.string.forgotPasswordQuestion),
            )

            STextButton(
                onclick = goSignUpScreenButtonClicked,
                label = stringResource(Res.string.dontHaveAccountQuestion),
            )
        }
    }
}

/*
 * Draws a stateless login form whose caller owns every field value and receives each edit through
 * a callback, so nothing typed is kept here. A flag picks whether the identifier field takes an
 * email or a phone number. The password field and two link buttons (forgot password, sign up)
 * follow it. All callbacks default to no-ops, so a preview or caller can omit any of them.
 */
package auth.govexam

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.drawables.Res
import app.drawables.dontHaveAccountQuestion
import app.drawables.email
import app.drawables.forgotPasswordQuestion
import app.drawables.password
import app.drawables.phoneNumber
import app.theme.Dimens
import com.selvario.components.button.LinkTextButton
import com.selvario.components.edittext.EditTextField
import org.jetbrains.compose.resources.stringResource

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

    // The caller's modifier is applied only to this outer column, and spacedBy puts 16dp between
    // the identifier field, password field and link row.
    Column(
        modifier = modifier ,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {

        // Only one identifier field is composed at a time; the hidden one's text stays in the
        // caller's state, so switching modes back restores it.
        when(shouldShowEmail) {
            true->  {
                EditTextField(
                    valueText = emailValueText,
                    hint = stringResource(Res.string.email),
                    inputType = KeyboardType.Email,
                    onValueChange = onEmailValueChange
                )
            }
            false -> {
                // Phone mode passes a fixed prefix as defaultText, which email mode does not.
                EditTextField(
                    valueText = phoneValueText,
                    hint = stringResource(Res.string.phoneNumber),
                    inputType = KeyboardType.Phone,
                    defaultText = "+977 ",
                    onValueChange = onPhoneValueChange
                )
            }
        }

            // The password field shows in both modes and, as the last input, uses ImeAction.Done
            // rather than moving focus onward.
            EditTextField(
                valueText = passwordValueText,
                hint = stringResource(Res.string.password),
                inputType = KeyboardType.Password,
                imeAction = ImeAction.Done,
                onValueChange = onPasswordValueChange
            )

        // The row builds its own Modifier instead of reusing the caller's, and SpaceBetween pushes
        // the two links to opposite edges.
        Row(modifier = Modifier.padding(vertical = Dimens.dimen6).fillMaxWidth() , horizontalArrangement = Arrangement.SpaceBetween) {
             
            LinkTextButton(
                text = stringResource(Res.string.forgotPasswordQuestion),
                onClick = onForgotPasswordClicked
            )

            LinkTextButton(
                text = stringResource(Res.string.dontHaveAccountQuestion),
                onClick = goSignUpScreenButtonClicked
            )

        }
    }
}

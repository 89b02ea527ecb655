/*
 * Renders a stateless phone-number form for the forgot-password flow: the caller owns the text,
 * and each edit goes back through the callback, so the field shows only what is passed back in.
 */
package auth.forgotpassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.drawables.Res
import app.drawables.phone_number
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.selvario.components.edittext.RenderSEditText
import org.jetbrains.compose.resources.stringResource

@Composable
fun ForgotPasswordForm(
    modifier: Modifier = Modifier,
    phoneNumberValueText: String = "",
    emailValueText: String = "",
    onEmailValueChange: (String) -> Unit = {},
    onPhoneNumberValueChange: (String) -> Unit = {},
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The "+977 " prefix is passed apart from the value, so the caller's text holds only what
        // the user types.
        RenderSEditText(
            value = phoneNumberValueText,
            onValueChange = onPhoneNumberValueChange,
            hint = stringResource(Res.string.phone_number),
            imeAction = ImeAction.Done,
            inputType = KeyboardType.Phone,
            prefixText = "+977 "
        )
    }
}

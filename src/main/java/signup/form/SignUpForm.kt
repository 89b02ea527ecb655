/*
 * Lays out a sign-up form of full name, email and phone fields, stacked with 16dp gaps. The form
 * holds no state of its own. Each field shows the value the caller passes in and reports edits
 * through its callback, so typing has no effect until the caller feeds the new value back.
 */
package signup.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.drawables.StringResources
import app.drawables.email
import app.drawables.fullName
import app.drawables.phoneNumber
import bg.o
import bg.r_2
import com.selvario.components.edittext.SEditText
import kX.K_2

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
    Column(
        modifier=modifier,
        verticalArrangement=Arrangement.spacedBy(16.dp)
    ) {
        // The full name field keeps the default keyboard and input action.
        SEditText(
            valueText = fullNameValueText,
            hintText = K_2.a(StringResources.fullName),
            onValueChange = onFullNameValueChange
        )
        // The email field also sets a keyboard type.
        SEditText(
            valueText = emailValueText,
            hintText = K_2.a(StringResources.email),
            onValueChange = onEmailValueChange,
            keyboardType = r_2.a.g()
        )
        // Only the phone field shows placeholder text and sets an input action, and it also sets
        // its own keyboard type.
        SEditText(
            valueText = phoneNumberValueText,
            hintText = K_2.a(StringResources.phoneNumber),
            onValueChange = onPhoneNumberValueChange,
            keyboardType = r_2.a.e(),
            placeholderText = "+977 ",
            imeAction = o.a.i()
        )
    }
}

/*
 * Lays out a phone-number entry field in a vertical column. The caller owns the text and gets each
 * edit through a callback, so the field shows whatever value is passed back in.
 */
package app.auth.forgotpassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.resources.StringResources
import app.resources.getStringValue
import app.resources.phoneNumber
import com.selvario.components.edittext.SEditText

/**
 * Every default is empty or does nothing, so called with no arguments the field starts blank and
 * its edits go to a no-op callback.
 */
@Composable
public fun ForgotPasswordForm(
  modifier: Modifier = Modifier,
  phoneNumberValueText: String = "",
  emailValueText: String = "",
  onEmailValueChange: (String) -> Unit = {},
  onPhoneNumberValueChange: (String) -> Unit = {},
) {
  // spacedBy puts 16 dp only between children, with no gap before the first or after the last.
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    SEditText(
      valueText = phoneNumberValueText,
      hintText = StringResources.phoneNumber.getStringValue(),
      backgroundColor = bg.r_2.a.d(),
      hintTextColor = bg.o_2.a.i(),
      prefix = "+977 ",
      onValueTextChange = onPhoneNumberValueChange,
    )
  }
}

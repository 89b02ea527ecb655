/*
 * Renders a one-time-code input as a text field drawn only as a row of boxes, one per expected
 * character. The caller owns the text: each accepted edit goes up through onOtpTextChange with a
 * flag marking a full code, and the boxes redraw from the otpText passed back.
 */
package otp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun SOTPEditText(
    otpText: String,
    onOtpTextChange: (value: String, otpInputFilled: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    otpCount: Int = 6
) {
    // Keyed on Unit, this length check runs only on first composition.
    LaunchedEffect(Unit) {
        if (otpText.length > otpCount) {
            throw IllegalArgumentException("Otp text value must not have more than otpCount: $otpCount characters")
        }
    }

    // The selection is rebuilt on each composition, so the caret always sits after the last
    // character.
    val value = TextFieldValue(text = otpText, selection = TextRange(otpText.length))

    BasicTextField(
        value = value,
        onValueChange = {
            if (it.text.length <= otpCount) {
                // Longer edits are dropped without a callback, so with otpCount 6 a seventh
                // character leaves the text unchanged; the flag is true only at exactly six
                // characters.
                onOtpTextChange(it.text, it.text.length == otpCount)
            }
        },
        modifier = modifier.fillMaxWidth(),
        // The inner text field is not drawn; the row of CharViews shows the entered characters.
        decorationBox = {
            Row(horizontalArrangement = Arrangement.Start) {
                repeat(otpCount) {
                    CharView(index = it, text = otpText)
                    Spacer(modifier = Modifier.size(8.dp))
                }
            }
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.a.i(),
            imeAction = ImeAction.a.i()
        )
    )
}

@Composable
private fun CharView(
    index: Int,
    text: String
) {
    // The box whose index equals the text length is the next to fill; with text "12", box 2 gets
    // the primary border.
    val isCursor = text.length == index

    // Only indices below the text length read a character, so empty boxes never index past the
    // string.
    val charText = if (index == text.length) ""
    else if (index > text.length) "" else text[index].toString()

    val borderColor =
        if (isCursor) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurface
        }
    Text(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(0.13f))
            .border(1.dp, borderColor, RoundedCornerShape(6.dp))
            .padding(6.dp),
        text = charText,
        color = MaterialTheme.colorScheme.primary,
        textAlign = TextAlign.a.c(),
        style = MaterialTheme.typography.titleLarge,
    )
}

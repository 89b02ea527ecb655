/*
 * Renders a one-time-code field as otpCount boxes, one character per box. The caller owns the
 * text: each accepted edit goes to onOtpTextChange with a flag for completeness, and the boxes
 * redraw from the text passed back. The box at the next free position is highlighted.
 */
package app.otp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun otpEditText(
    text: String,
    onOtpTextChange: (String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    otpCount: Int = 6,
) {
    // Keyed on Unit, so the length check runs once, on first composition, and throws if text is
    // longer than otpCount then.
    LaunchedEffect(Unit) {
        if (text.length > otpCount)
            throw IllegalArgumentException("Otp text value must not have more than otpCount: $otpCount characters")
    }
    // The selection is rebuilt collapsed at text.length on every recomposition, so edits always
    // happen at the end of the code.
    BasicTextField(
        value = TextFieldValue(
            text = text, selection = TextRange(text.length)
        ),
        onValueChange = {
            // Reports whether the entered text has reached otpCount
            if (it.text.length <= otpCount) onOtpTextChange.invoke(it.text, it.text.length == otpCount)

        },
        modifier = modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done)
    ) { innerTextField ->
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With otpCount 6 and text "12", boxes 0–1 show digits, box 2 is highlighted and boxes
            // 3–5 are empty; each box gets a trailing 8.dp spacer.
            repeat(otpCount) {
                charView(
                    charIndex = it, text = text
                )
                Spacer(Modifier.width(8.dp))
            }
        }
    }
}


@Composable
private fun charView(charIndex: Int, text: String) {
    // Only the box at text.length is focused, so a complete code highlights no box.
    val isFocused = (text.length) == charIndex
    // Indices at or past text.length stay empty, so text[charIndex] is only read inside the text.
    val newValue = if (charIndex == text.length) "" else if (charIndex > text.length) "" else {
        text[charIndex].toString()
    }
    // The focused box gets a primary border; the others get an onSurface border over a 13%
    // onSurface fill.
    Text(
        text = newValue, modifier = Modifier.width(40.dp).clip(shape = RoundedCornerShape(6.dp))
            .background(
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.13f)
            ).border(
                width = 1.dp,
                color = if (isFocused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                shape = RoundedCornerShape(6.dp)
            ).padding(6.dp), color = if (isFocused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.primary, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleLarge
    )
}

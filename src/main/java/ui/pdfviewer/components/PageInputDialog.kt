/*
 * Renders a card for jumping to a page, with no state of its own: the caller holds the typed text
 * and any error message and gets edits, cancel and a parsed page number back through callbacks.
 * Field edits reach onPageInputChange only when they are empty or all digits. The keyboard Go
 * action and the Go button do the same thing: hide the soft keyboard, parse the current text and
 * call onGo only if parsing succeeds. Checking the number against totalPages is left to the
 * caller, which reports a failure by passing errorMessage.
 */
package ui.pdfviewer.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selvario.components.button.SButton
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.STextView
import kotlin.text.toIntOrNull

/**
 * PageInputDialog — Dialog content to jump to a specific page.
 */
@Composable
fun PageInputDialog(
    currentPage: Int,
    totalPages: Int,
    pageInputText: String,
    errorMessage: String?,
    onPageInputChange: (String) -> Unit,
    onCancel: () -> Unit,
    onGo: (Int) -> Unit,
) {
    // This may be null where no soft keyboard controller is provided; the safe calls below then
    // skip hiding.
    val keyboardController = LocalSoftwareKeyboardController.current

    // The width is held between 200 and 280 dp, so the dialog neither collapses nor stretches
    // across a wide screen.
    Card(
        modifier = Modifier
            .widthIn(min = 200.dp, max = 280.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            contentColor = MaterialTheme.colorScheme.onSurface,
            disabledContainerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.38f)
                .compositeOver(MaterialTheme.colorScheme.surface),
            disabledContentColor = contentColorFor(MaterialTheme.colorScheme.surfaceContainerLow)
                .copy(alpha = 0.38f)
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            STextView(
                text = "Go to Page:",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(bottom = 12.dp)
            )

            // The placeholder shows the valid range while the field is empty; with totalPages 40
            // it reads "1 - 40".
            OutlinedTextField(
                value = pageInputText,
                onValueChange = { newValue ->
                    // Only accept digits
                    if (newValue.all { it.isDigit() } || newValue.isEmpty()) {
                        // A rejected edit such as "12a" is never passed on, so the field keeps
                        // showing the previous text. An empty string is let through so the user
                        // can delete every digit.
                        onPageInputChange(newValue)
                    }
                },
                singleLine = true,
                isError = errorMessage != null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Go
                ),
                keyboardActions = KeyboardActions(
                    onGo = {
                        keyboardController?.hide()
                        val targetPage = pageInputText.toIntOrNull()
                        if (targetPage != null) {
                            // Empty text parses to null, so Go does nothing. Text like
                            // "99999999999" passes the digit filter but overflows Int, so it also
                            // parses to null. "0" or a number above totalPages is still passed on,
                            // so the caller must check the range.
                            onGo(targetPage)
                        }
                    }
                ),
                placeholder = {
                    STextView(
                        text = "1 - $totalPages",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp)
            )

            // isError on the field uses the same null check, so the red outline and this message
            // always appear together.
            if (errorMessage != null) {
                STextView(
                    text = errorMessage,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Start,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Both buttons use weight 1, so they split the row evenly after the 8 dp gap.
                SecondaryButton(
                    text = "Cancel",
                    onClick = onCancel,
                    modifier = Modifier.weight(1f)
                )
                // This repeats the keyboard Go action step for step; change both together, or the
                // button and the IME key will act differently.
                SButton(
                    text = "Go",
                    onClick = {
                        keyboardController?.hide()
                        val targetPage = pageInputText.toIntOrNull()
                        if (targetPage != null) {
                            onGo(targetPage)
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

package pdfviewer.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selvario.components.button.AppButton
import com.selvario.components.button.secondary.SecondaryAppButton
import com.selvario.components.text.AppText
import shadows.liteElevatedCardElevation

/**
 * Compact UI-only dialog for entering a page number
 *
 * Displays a dialog with:
 * - A small header label
 * - A number input field with validation
 * - A Cancel and Go button
 *
 * This composable contains NO business logic or state management.
 *
 * @param currentPage The current page being viewed (for reference)
 * @param totalPages Total number of pages (for range display)
 * @param pageInputText Current text in the input field
 * @param errorMessage Error message to display, or null
 * @param onPageInputChange Callback when input text changes
 * @param onCancel Callback when cancel is clicked
 * @param onGo Callback when go is clicked (only called if valid)
 */
@Composable
fun PageInputDialog(
    @Suppress("UNUSED_PARAMETER") currentPage: Int,
    totalPages: Int,
    pageInputText: String,
    errorMessage: String?,
    onPageInputChange: (String) -> Unit,
    onCancel: () -> Unit,
    onGo: (Int) -> Unit
) {
    // May be null when no software keyboard controller is available, hence the safe calls below.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Fixed 200 x 280 dp card, so a long error message wraps inside it rather than growing the
    // dialog.
    ElevatedCard(
        modifier = Modifier.size(200.dp, 280.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        elevation = liteElevatedCardElevation()
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header label
            AppText(
                text = "Go to Page:",
                modifier = Modifier.padding(bottom = 12.dp),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )

            // Number input field
            OutlinedTextField(
                value = pageInputText,
                onValueChange = { newValue ->
                    // Only allow numeric input
                    if (newValue.all { it.isDigit() }) {
                        // Edits with any non-digit are dropped whole, so a paste like "12a" leaves
                        // the old text in place. An empty string passes, since all() is true on
                        // empty input, so the field can be cleared.
                        onPageInputChange(newValue)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                isError = errorMessage != null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Go
                ),
                keyboardActions = KeyboardActions(
                    onGo = {
                        keyboardController?.hide()
                        val pageNumber = pageInputText.toIntOrNull()
                        if (pageNumber != null) {
                            // toIntOrNull gives null for empty text and for digit strings too
                            // large for Int, so Go then does nothing and the dialog stays open. No
                            // check against totalPages is made here, so 0 or a number above
                            // totalPages still reaches onGo.
                            onGo(pageNumber)
                        }
                    }
                ),
                singleLine = true,
                placeholder = {
                    AppText("1 - $totalPages", style = MaterialTheme.typography.bodyMedium)
                }
            )

            // Error message
            errorMessage?.let { error ->
                AppText(
                    text = error,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Start,
                    color = MaterialTheme.colorScheme.error
                )
            }

            // Button row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel does not hide the keyboard or clear the text; onCancel gets neither.
                SecondaryAppButton(
                    label = "Cancel",
                    onClick = onCancel,
                    modifier = Modifier.weight(1f)
                )
                AppButton(
                    label = "Go",
                    onClick = {
                        keyboardController?.hide()
                        val pageNumber = pageInputText.toIntOrNull()
                        if (pageNumber != null) {
                            // Same parse-and-guard as the keyboard Go action; keep the two in
                            // step. The keyboard is hidden before parsing, so it closes even when
                            // the text does not parse.
                            onGo(pageNumber)
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

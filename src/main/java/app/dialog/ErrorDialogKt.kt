/*
 * Shows an error as a modal dialog. ErrorDialog opens a Dialog that ignores back presses and
 * outside clicks. ErrorDialogBody wraps the content in a rounded, elevated surface card.
 * ErrorDialogContent stacks a title, a message and one button in a centered column. The same
 * onDismiss callback is passed down unchanged, serving both as the dialog's dismiss request and as
 * the button's click action.
 */
package app.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.progress.LiteShadows
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.AppText
import com.selvario.models.ErrorData

@Composable
fun ErrorDialog(
    errorData: ErrorData,
    onDismiss: () -> Unit,
    buttonText: String = "Ok"
) {
    // With both dismiss options off, the dialog stays open while ErrorDialog remains in
    // composition, and the button is its visible way out.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        ErrorDialogBody(errorData, buttonText, onDismiss)
    }
}

/**
 * onDismiss is noinline because it is passed on as a value to the content, not called here.
 */
@Composable
private inline fun ErrorDialogBody(errorData: ErrorData, buttonText: String, noinline onDismiss: () -> Unit,) {
    // The card takes 90% of the available width and only as much height as its content needs.
    Card(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .wrapContentHeight(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = LiteShadows.liteCardElevation(elevation = 8.dp)
    ) {
        ErrorDialogContent(errorData, buttonText, onDismiss)
    }
}

/**
 * A null title falls back to "Error" and a null message to "An error occurred". The title is
 * capped at two lines with an ellipsis, while the message has no line limit.
 */
@Composable
private inline fun ColumnScope.ErrorDialogContent(errorData: ErrorData, buttonText: String, noinline onDismiss: () -> Unit) {    Column(
    modifier = Modifier
        .fillMaxWidth()
        .padding(24.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        AppText(
            text = errorData.title ?: "Error",
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Error message
        AppText(
            text = errorData.message ?: "An error occurred",
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // The gap before the button is 24dp, twice the 12dp gap between title and message.
        Spacer(modifier = Modifier.height(24.dp))

        // Button
        SecondaryButton(
            text = buttonText,
            onClick = onDismiss
        )
    }
}

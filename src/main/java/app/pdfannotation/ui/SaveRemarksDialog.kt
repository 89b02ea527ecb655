/*
 * Shows a modal dialog for entering remarks before uploading an annotated PDF. The caller owns all
 * the state (remarks text, upload flag, error message) and gets every change back through
 * callbacks, so the dialog holds nothing itself. While isUploading is true, closing, cancelling,
 * editing and re-uploading are all blocked.
 */
package app.pdfannotation.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SaveRemarksDialog(
    remarks: String,
    onRemarksChange: (String) -> Unit,
    isUploading: Boolean,
    uploadError: String?,
    onDismiss: () -> Unit,
    onUpload: () -> Unit,
) {
    // Dismiss requests such as a back press or an outside tap are ignored during an upload, just
    // as the Cancel button is disabled.
    AlertDialog(
        onDismissRequest = { if (!isUploading) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = onUpload,
                enabled = !isUploading,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 16dp spinner and its 8dp gap appear only while uploading, so the button
                    // keeps its width change to that state.
                    if (isUploading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(if (isUploading) "Uploading…" else "Upload")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isUploading) { Text("Cancel") }
        },
        title = { Text("Save annotated PDF") },
        text = {
            Column {
                Text(
                    "Add remarks or marks for this submission before uploading.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                VerticalGap()
                // The field is controlled: typed text appears only once the caller passes the new
                // value back in as remarks through onRemarksChange.
                OutlinedTextField(
                    value = remarks,
                    onValueChange = onRemarksChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isUploading,
                    label = { Text("Marks / remarks") },
                    maxLines = 6,
                    minLines = 3,
                )
                // An empty string is still non-null, so it adds the gap and an empty error line.
                if (uploadError != null) {
                    VerticalGap()
                    Text(
                        uploadError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}

/**
 * Gives the same 8dp spacing above the field and above the error text.
 */
@Composable
private fun VerticalGap() {
    Spacer(Modifier.height(8.dp))
}

/*
 * Renders a stateless save dialog whose remarks text, upload flag and error message all come from
 * the caller, which reacts through the callbacks. Its title, field label and cancel text come from
 * shared slot lambdas in SaveRemarksSingletons, and isUploading alone switches off the field, both
 * buttons and outside dismissal.
 */
package pdf.annotation.ui

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Modal dialog: collect optional marks/remarks, then upload the **annotated** PDF.
 * Dismissing and editing are blocked while an upload is running.
 */
@Composable
fun SaveRemarksDialog(
    remarks: String,
    onRemarksChange: (String) -> Unit,
    isUploading: Boolean,
    uploadError: String?,
    onDismiss: () -> Unit,
    onUpload: () -> Unit,
) {
    // Wraps onDismiss so outside taps and back presses do nothing while uploading; keying remember
    // on isUploading and onDismiss rebuilds the wrapper whenever either changes, so it never acts
    // on a stale flag.
    val onDismissGuarded = remember(isUploading, onDismiss) {
        { if (!isUploading) onDismiss() }
    }
    AlertDialog(
        onDismissRequest = onDismissGuarded,
        title = SaveRemarksSingletons.saveLambda,
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    "Add remarks or marks for this submission before uploading.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                VerticalGap()
                // The field stays between three and six lines tall and shows only the value the
                // caller passes back, so typing has no visible effect unless onRemarksChange
                // stores the new text.
                OutlinedTextField(
                    value = remarks,
                    onValueChange = onRemarksChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isUploading,
                    label = SaveRemarksSingletons.marksLambda,
                    maxLines = 6,
                    minLines = 3,
                )
                // A null error hides both this gap and the message; any non-null message appears
                // below the field in the error color.
                if (uploadError != null) {
                    VerticalGap()
                    Text(
                        uploadError,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onUpload, enabled = !isUploading) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // While uploading, a 16dp spinner and an 8dp gap precede the label, which
                    // reads Uploading…; the button is disabled then, so onUpload cannot fire again
                    // from it.
                    if (isUploading) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(if (isUploading) "Uploading…" else "Upload")
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !isUploading,
                content = SaveRemarksSingletons.cancelLambda,
            )
        },
    )
}

/**
 * Fixed 8dp vertical space separating the intro text, the field and the error message.
 */
@Composable
private fun VerticalGap() {
    Spacer(Modifier.height(8.dp))
}

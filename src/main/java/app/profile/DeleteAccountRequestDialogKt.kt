/*
 * Renders a Compose dialog for requesting account deletion, where the caller owns the request
 * state and this code only reports intent. The caller passes isSubmitting, error and refCode and
 * receives callbacks through onSubmit and onDismiss; the dialog itself sends nothing. Once refCode
 * turns non-null, the same call shows a confirmation dialog instead, and alreadyRequested picks
 * its title. While isSubmitting is true, every input, Cancel and outside dismissal are disabled,
 * and only the chosen reason and details text are held locally.
 */
package app.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.text.AppText

/**
 * Each string is both the row label and the exact reason passed to onSubmit. Selection is matched
 * by string equality, so two identical entries would show as selected together.
 */
private val deleteReasons = listOf(
    "I've finished my exam / no longer studying",
    "Switching to another platform",
    "Concerned about my privacy or data",
    "Technical issues with the app",
    "Other",
)

/**
 * Account-deletion request flow.
 *
 * Two phases, both driven by [refCode]:
 *  1. **Form** (`refCode == null`): pick a reason, optionally add details, submit.
 *  2. **Confirmation** (`refCode != null`): shows the reference code
 *     so the user can quote it to support.
 */
@Composable
fun DeleteAccountRequestDialog(
    isSubmitting: Boolean,
    error: String?,
    refCode: String?,
    alreadyRequested: Boolean,
    onSubmit: (reason: String, details: String?) -> Unit,
    onDismiss: () -> Unit
) {
    if (refCode != null) {
        // Unlike the form, dismissal here is not gated on isSubmitting, so Close and an outside
        // tap always reach onDismiss.
        AlertDialog(
            onDismissRequest = onDismiss,
            icon = { Icon(Icons.Filled.CheckCircle, contentDescription = null) },
            title = {
                AppText(
                    if (alreadyRequested) "Request already submitted" else "Request received",
                    style = MaterialTheme.typography.titleMedium
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    AppText(
                        "Our team will review your request and delete your account and its data. Keep this reference code in case you need to contact support.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // A blank code hides only the code line; the confirmation dialog and its
                    // explanation still appear.
                    if (refCode.isNotBlank()) {
                        AppText(
                            refCode,
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 0.5.sp
                            ),
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = onDismiss) { AppText("Close") }
            }
        )
        // Returning here skips the form entirely, including its remembered state below, so that
        // state is not composed during the confirmation phase.
        return
    }

    // Saved across configuration changes. Null means no reason is chosen yet, which keeps the
    // submit button disabled.
    var selectedReason by rememberSaveable { mutableStateOf<String?>(null) }
    // Holds the raw text as typed; trimming happens only when the request is submitted.
    var details by rememberSaveable { mutableStateOf("") }

    // onDismissRequest is ignored while submitting, so back presses and outside taps cannot close
    // the dialog mid-request.
    AlertDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        icon = { Icon(Icons.Filled.Warning, contentDescription = null) },
        title = { AppText("Delete account") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                AppText(
                    "Your account, purchase history and progress will be " +
                        "permanently deleted once our team processes this request. " +
                        "Tell us why you're leaving.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The whole row is the click target, marked with Role.RadioButton so accessibility
                // services read it as one radio option.
                deleteReasons.forEach { reason ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = selectedReason == reason,
                                enabled = !isSubmitting,
                                role = Role.RadioButton,
                                onClick = { selectedReason = reason }
                            )
                    ) {
                        // onClick is null so the button does not handle clicks itself; the
                        // selectable row above handles every tap.
                        RadioButton(
                            selected = selectedReason == reason,
                            onClick = null,
                            enabled = !isSubmitting
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        AppText(reason, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                // Any edit that would push the text past 1000 characters is dropped rather than
                // cut short. For example, pasting 1200 characters into an empty field leaves it
                // empty.
                OutlinedTextField(
                    value = details,
                    onValueChange = { if (it.length <= 1000) details = it },
                    label = { AppText("Tell us more...") },
                    singleLine = false,
                    maxLines = 4,
                    minLines = 2,
                    enabled = !isSubmitting,
                    modifier = Modifier.fillMaxWidth()
                )
                // The error is shown as given and is never cleared here; it stays until the caller
                // passes null.
                if (error != null) {
                    AppText(
                        error,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    selectedReason?.let {
                        // Trimming maps whitespace-only input to null. For example, "  ok " is
                        // sent as "ok", and "   " is sent as null. The field itself keeps the
                        // untrimmed text.
                        val trimmed = details.trim()
                        // `let` on selectedReason means a tap with no reason chosen does nothing,
                        // even though the enabled flag already prevents it.
                        onSubmit(it, if (trimmed.isNotEmpty()) trimmed else null)
                    }
                },
                enabled = !isSubmitting && selectedReason != null,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError
                )
            ) {
                // While submitting, a spinner replaces the label. The button is also disabled
                // then, so the spinner only signals progress.
                if (isSubmitting) {
                    // Sized at 18dp with a 2dp stroke, and coloured onError so it contrasts with
                    // the error-coloured button container.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onError,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text("Submit request")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSubmitting) {
                // Cancel calls onDismiss directly and is disabled during submission, matching the
                // guard on onDismissRequest.
                AppText("Cancel")
            }
        }
    )
}

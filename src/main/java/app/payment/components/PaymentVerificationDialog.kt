/*
 * Shows a modal dialog that reports a payment verification as in progress, successful or failed,
 * depending entirely on the parameters the caller passes in. The content branch is picked in a
 * fixed order: isLoading first, then isSuccess, then a non-null errorMessage. If none of these
 * hold, the padded card is drawn with no content. The dialog holds no state of its own. The caller
 * drives every change, and is told the outcome through onConfirm from the success view, or through
 * onDismiss from the error view or a dismiss request.
 */
package app.payment.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.progress.CircularProgressIndicator
import com.selvario.components.button.AppButton
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.AppText

/**
 * Because of the branch order, isLoading = true with isSuccess = true still shows the spinner, and
 * isSuccess = true with a non-null errorMessage shows the success view and ignores the message.
 * With isLoading = false, isSuccess = false and errorMessage = null, the column is empty, leaving
 * only the 28 dp padding on each side.
 */
@Composable
internal fun VerificationDialog(
    isLoading: Boolean,
    isSuccess: Boolean,
    errorMessage: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The dialog cannot be dismissed while verification is still running
    val onDismissRequest = remember(isLoading, onDismiss) {
        {
            // The lambda reads isLoading when it is created, so remember is keyed on isLoading and
            // onDismiss. Without those keys, a lambda built during loading would keep its captured
            // true and block dismissal after loading ends.
            if (!isLoading) onDismiss()
        }
    }

    // Clicks outside never dismiss. Back press is allowed only once loading is over, and then goes
    // through onDismissRequest to onDismiss. In the success state this means a back press calls
    // onDismiss, not onConfirm.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = !isLoading,
            dismissOnClickOutside = false,
        ),
    ) {
        // Every state shares this card with 12 dp rounded corners.
        Surface(shape = RoundedCornerShape(12.dp)) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Loading view: a 40 dp spinner, a title and a hint text, with no button, so only
                // the caller can leave this state.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp,
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    AppText(
                        text = "Verifying payment...",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    AppText(
                        text = "Please wait, do not close the app",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        ),
                        textAlign = TextAlign.Center,
                    )
                } else if (isSuccess) {
                    // The success icon sits in a 56 dp circle filled with the primary colour at 12
                    // percent alpha. The clip comes before the background, so the fill is painted
                    // round.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppText(
                            text = "✓",
                            style = MaterialTheme.typography.headlineMedium.copy(
                                fontSize = 28.sp,
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.ExtraBold,
                            ),
                        )
                    }
                    // Spacing is the same in the success and error views: 20 dp under the icon, 8
                    // dp between title and body, and 24 dp above the button.
                    Spacer(modifier = Modifier.height(20.dp))
                    AppText(
                        text = "Payment Successful",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    AppText(
                        text = "Course has been assigned to your account",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        ),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    // This button is the only place onConfirm is invoked, so the caller's confirm
                    // path runs only from the success view.
                    AppButton(
                        text = "Continue",
                        onClick = onConfirm,
                    )
                } else if (errorMessage != null) {
                    // Reached only when isLoading and isSuccess are both false. The error circle
                    // uses errorContainer at 12 percent alpha, and the cross is drawn in
                    // onErrorContainer.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(
                                color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.12f),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppText(
                            text = "✕",
                            style = MaterialTheme.typography.headlineMedium.copy(
                                fontSize = 28.sp,
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                fontWeight = FontWeight.ExtraBold,
                            ),
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    AppText(
                        text = "Verification Failed",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // errorMessage is smart-cast to a non-null String by the condition of this
                    // branch, so the caller's text is shown as it is.
                    AppText(
                        text = errorMessage,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onErrorContainer.copy(alpha = 0.6f),
                        ),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    // onDismiss is called directly rather than through onDismissRequest. This
                    // skips the isLoading check, which is already false in this branch.
                    SecondaryButton(
                        text = "Dismiss",
                        onClick = onDismiss,
                    )
                }
            }
        }
    }
}

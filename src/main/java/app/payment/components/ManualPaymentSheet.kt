/*
 * Shows a full-screen-width dialog for paying through one manual payment channel. It lists the
 * channel's copyable details, takes a proof screenshot and an optional transaction ID, and passes
 * them out through onSubmit. The caller owns the submission state (isSubmitting, submissionError,
 * submissionSuccess); the sheet owns only the typed ID, the picked image and whether the picker is
 * open. Picking an image fills paymentImage, which enables Submit; the caller then reports
 * success, which swaps the form for a banner and the footer for a "Got it" button.
 * ChannelDetailCard chooses which DetailLine rows or QR block to show from channel.type, and both
 * DetailLine and QrImageWithDownload run short timers that clear their feedback.
 */
package app.payment.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import com.selvario.components.button.AppButton
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.AppText
import com.selvario.models.ManualPaymentChannel
import imagepicker.ImagePickerLauncher
import kotlinx.coroutines.delay
import app.hls.currentPlatform
import app.player.model.PlatformType

/**
 * onSubmit receives channel.type (or "other" when it is null), channel.label, the trimmed
 * transaction ID (or null when blank) and the screenshot bytes. The default onDownloadQr reports
 * failure at once, so a caller that passes no handler gets the "Couldn't save image" cue on every
 * Download QR tap.
 */
@Suppress("FunctionName")
@Composable
fun ManualPaymentSheet(
    channel: ManualPaymentChannel,
    isSubmitting: Boolean,
    submissionError: String?,
    submissionSuccess: Boolean,
    onSubmit: (method: String, channelLabel: String?, transactionId: String?, screenshot: ByteArray) -> Unit,
    onSuccessDismissed: () -> Unit,
    onDismiss: () -> Unit,
    onDownloadQr: (url: String, fileName: String, onResult: (Boolean) -> Unit) -> Unit =
        { _, _, onResult -> onResult(false) }
) {

    // Kept exactly as typed; trimming happens only at submit, so "  ABC123 " is sent as "ABC123"
    // and "   " is sent as null.
    var transactionId by remember { mutableStateOf("") }

    // Picked screenshot: the raw bytes are handed to [onSubmit], the bitmap is shown as a preview.
    var paymentImage by remember { mutableStateOf<ByteArray?>(null) }
    // Only the picker callback sets this, together with paymentImage, so the preview always
    // matches the bytes that would be submitted.
    var previewBitmap by remember { mutableStateOf<ImageBitmap?>(null) }

    // Set to true by tapping the upload box, and set back to false by both callbacks given to
    // ImagePickerLauncher.
    var showPicker by remember { mutableStateOf(false) }
    // Screenshot picking is offered where an image picker exists: mobile and desktop.
    val isMobile = currentPlatform() == PlatformType.Android || currentPlatform() == PlatformType.Ios ||
        currentPlatform() == PlatformType.Desktop
    // The dialog cannot be dismissed while a submission is in flight.
    Dialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !isSubmitting,
            dismissOnClickOutside = !isSubmitting,
            usePlatformDefaultWidth = false
        )
    ) {
        // usePlatformDefaultWidth = false lets these fractions apply to the whole window, giving
        // 94% of the width and 85% of the height.
        Surface(
            modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.85f),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            // The layout is a header, a body that scrolls, and a fixed footer, so the action
            // buttons stay visible however long the channel details are.
            Column(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Falls back to "Payment Details" when the channel has no label.
                    AppText(
                        channel.label ?: "Payment Details",
                        style= MaterialTheme.typography.titleMedium.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    )
                    // Uses the same guard as the dialog's onDismissRequest, so no close path works
                    // while a submission is running.
                    IconButton(onClick = { if (!isSubmitting) onDismiss() }) {
                        Icon(Icons.Default.Close, null)
                    }
                }

                // weight(1f) comes before verticalScroll, so the body gets only the height left
                // over after the header and footer, and it scrolls inside that height.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                ) {
                    // On success the whole form is replaced. Its remembered state is kept while
                    // the sheet stays composed, so if the caller clears submissionSuccess, the
                    // earlier picked image and ID reappear.
                    if (submissionSuccess) {
                        StatusBanner(
                            tint = MaterialTheme.colorScheme.primary,
                            bg = MaterialTheme.colorScheme.primaryContainer,
                            title = "Submitted for review",
                            message = "Our team will verify your payment and confirm shortly. You'll be notified once it's approved."
                        )
                    } else {
                        // Payment details for the chosen channel (copyable), plus the Download QR
                        // action that lives inside it for QR-image channels.
                        ChannelDetailCard(channel = channel, onDownloadQr = onDownloadQr)

                        Spacer(Modifier.height(20.dp))

                        AppText(
                            "Upload payment screenshot",
                            style= MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                        )

                        Spacer(Modifier.height(8.dp))

                        // Fixed 140dp upload area that shows either the picked image or a
                        // placeholder, clipped and bordered with the same 14dp corners.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(140.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(14.dp))
                                .background(MaterialTheme.colorScheme.surfaceContainerHigh),
                            contentAlignment = Alignment.Center
                        ) {
                            if (previewBitmap != null) {
                                // Tapping the preview opens the picker again; a new pick replaces
                                // both the bitmap and the bytes.
                                Image(
                                    bitmap = previewBitmap!!,
                                    contentDescription = "Payment proof preview",
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(14.dp))
                                        .let { if (isMobile) it.clickable { showPicker = true } else it },
                                    contentScale = ContentScale.Crop
                                )
                            } else {
                                // Where no picker is composed, the placeholder is not clickable.
                                // paymentImage then stays null, so Submit stays disabled on those
                                // platforms.
                                Column(
                                    modifier = if (isMobile) Modifier.clickable { showPicker = true } else Modifier,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Icon(
                                        Icons.Default.AddPhotoAlternate, null,
                                        tint = MaterialTheme.colorScheme.primary,
                                        modifier = Modifier.size(28.dp)
                                    )
                                    Spacer(Modifier.height(6.dp))
                                    AppText(
                                        if (isMobile) "Tap to select a screenshot"
                                        else "Screenshot upload is only available on mobile",
                                        style= MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant),
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }

                        Spacer(Modifier.height(16.dp))

                        // Disabled while submitting, so the ID cannot be edited while a request is
                        // in flight.
                        OutlinedTextField(
                            value = transactionId,
                            onValueChange = { transactionId = it },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isSubmitting,
                            label = { AppText("Transaction ID (optional)") },
                            singleLine = true
                        )

                        // Shown only while the caller passes a non-null message; the sheet never
                        // clears it itself.
                        submissionError?.let { message ->
                            Spacer(Modifier.height(10.dp))
                            AppText(
                                message,
                                style= MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.error)
                            )
                        }

                        Spacer(Modifier.height(20.dp))
                    }
                }

                // Footer sits outside the scrolling column, so it keeps its 20dp padding at the
                // bottom of the Surface.
                Column(modifier = Modifier.padding(20.dp)) {
                    if (submissionSuccess) {
                        AppButton("Got it", onClick = onSuccessDismissed)
                    } else {
                        // Enabled only with a picked image and no submission in progress. The
                        // early return in onClick reads paymentImage again at click time and sends
                        // nothing if it is null.
                        AppButton(
                            "Submit for Review",
                            isLoading = isSubmitting,
                            enabled = paymentImage != null && !isSubmitting,
                            onClick = {
                                val bytes = paymentImage ?: return@AppButton
                                onSubmit(
                                    channel.type ?: "other",
                                    channel.label,
                                    transactionId.trim().takeIf { it.isNotBlank() },
                                    bytes
                                )
                            }
                        )

                        Spacer(Modifier.height(8.dp))

                        // The guard repeats the dismiss rule for Cancel, matching the close icon
                        // and the dialog's own dismiss request.
                        SecondaryButton("Cancel", onClick = { if (!isSubmitting) onDismiss() })
                    }
                }
            }
        }
    }

    // The picker is composed outside the Dialog, and only where picking is offered, so `showPicker`
    // has no effect elsewhere.
    if (isMobile) {
        // The result callback stores the bitmap for the preview and the bytes for onSubmit, then
        // closes the picker. The second argument also clears showPicker, so the flag is reset on
        // both paths.
        ImagePickerLauncher(showPicker, { showPicker = false }) { bitmap, bytes ->
            previewBitmap = bitmap
            paymentImage = bytes
            showPicker = false
        }
    }
}

/**
 * Centered, rounded block drawn in bg. The title uses tint and the message uses tint at 85% alpha
 * so the title stands out.
 */
@Composable
fun StatusBanner(tint: Color, bg: Color, title: String, message: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppText(title, style= MaterialTheme.typography.titleSmall.copy(color = tint, fontWeight = FontWeight.Bold))
        Spacer(Modifier.height(4.dp))
        AppText(
            message,
            style= MaterialTheme.typography.bodySmall.copy(color = tint.copy(alpha = 0.85f)),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Renders the chosen channel's payment details as copyable lines. The shape depends on the
 * channel type (bank / eSewa / Khalti / QR image / other); each detail line copies its value on tap.
 */
@Composable
private fun ChannelDetailCard(channel: ManualPaymentChannel, onDownloadQr: (url: String, fileName: String, onResult: (Boolean) -> Unit) -> Unit) {
    // Only the populated object is read for the selected type (the rest are null), so each
    // block is guarded with a safe call.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(14.dp)
    ) {
        // Plain string match on channel.type. A null or unknown type matches no branch, which
        // leaves an empty padded card, and a matching type whose details object is null does the
        // same.
        when (channel.type) {
            "bank" -> channel.bankDetails?.let {
                // DetailLine skips null or blank values, so rows appear only for fields that are
                // filled; for example, a bank entry with swiftCode and ifscCode null shows four
                // rows.
                DetailLine("Bank", it.bankName)
                DetailLine("Branch", it.branch)
                DetailLine("Account Name", it.accountName)
                DetailLine("Account No.", it.accountNumber)
                DetailLine("SWIFT", it.swiftCode)
                DetailLine("IFSC", it.ifscCode)
            }

            "esewa" -> channel.esewaDetails?.let {
                DetailLine("eSewa ID", it.esewaId)
                DetailLine("Account Name", it.accountName)
            }

            "khalti" -> channel.khaltiDetails?.let {
                DetailLine("Khalti ID", it.khaltiId)
                DetailLine("Account Name", it.accountName)
            }

            "qr_image" -> channel.qrImageDetails?.let {
                // The spacer is inside this let, so no gap is left above the QR when the
                // instructions are missing or blank.
                it.instructions.takeIf { s -> !s.isNullOrBlank() }?.let { instructions ->
                    AppText(instructions, style= MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
                    Spacer(Modifier.height(10.dp))
                }
                // The QR block, including its Download button, is shown only when imageUrl is
                // non-blank.
                it.imageUrl.takeIf { s -> !s.isNullOrBlank() }?.let { imageUrl ->
                    QrImageWithDownload(
                        url = imageUrl,
                        channelLabel = channel.label,
                        onDownloadQr = onDownloadQr
                    )
                }
            }

            "other" -> channel.otherDetails?.let {
                it.instructions.takeIf { s -> !s.isNullOrBlank() }?.let { text ->
                    AppText(text, style= MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
                }
            }
        }
    }
}

/**
 * Shows a QR code image with a Download action, plus a brief on-screen cue
 * after the save attempt.
 */
@Composable
private fun QrImageWithDownload(
    url: String,
    channelLabel: String?,
    onDownloadQr: (url: String, fileName: String, onResult: (Boolean) -> Unit) -> Unit,
) {
    // Both flags are keyed on url, so switching to a different QR image resets the in-progress
    // state and any save cue.
    var downloading by remember(url) { mutableStateOf(false) }
    // null means no cue is showing; true or false holds the result of the last save attempt.
    var downloadSuccess by remember(url) { mutableStateOf<Boolean?>(null) }

    // Auto-clear the save cue after a few seconds.
    LaunchedEffect(downloadSuccess) {
        // The effect restarts each time downloadSuccess changes. Setting it to null after 2500ms
        // relaunches the effect, and the null check makes that run end at once.
        if (downloadSuccess != null) {
            delay(2500)
            downloadSuccess = null
        }
    }

    Column(horizontalAlignment = Alignment.Start) {
        Box {
            AsyncImage(
                model = url,
                contentDescription = "QR Code",
                modifier = Modifier
                    .size(180.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surface),
                contentScale = ContentScale.Fit
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // While downloading is true, further taps are ignored, so the handler must call
            // onResult for the button to work again. Example: the label "Nabil Bank!" gives
            // "qr-Nabil-Bank-.jpg", and a null label gives "qr-payment.jpg".
            SecondaryButton(
                if (downloading) "Downloading…" else "Download QR",
                onClick = {
                    if (downloading) return@SecondaryButton
                    downloading = true
                    // File name built from the channel label with non-alphanumeric runs replaced by '-'.
                    val name = channelLabel ?: "payment"
                    onDownloadQr(url, "qr-" + Regex("[^A-Za-z0-9]+").replace(name, "-") + ".jpg") { success ->
                        downloading = false
                        // Storing the result shows the cue and starts the 2.5s clear timer in the
                        // LaunchedEffect above.
                        downloadSuccess = success
                    }
                }
            )
        }

        // Success and failure use different text and color, and neither cue stays after the timer
        // sets downloadSuccess back to null.
        downloadSuccess?.let { ok ->
            Spacer(modifier = Modifier.height(6.dp))
            AppText(
                if (ok) "Saved to your gallery" else "Couldn't save image — try again",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = if (ok) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.error,
                    fontSize = 12.sp
                )
            )
        }
    }
}

/**
 * Returns before any remember call when the value is null or blank, so hidden rows hold no state.
 * Each visible row keeps its own copied flag.
 */
@Composable
private fun DetailLine(label: String, value: String?) {
    if (value.isNullOrBlank()) return
    // Read during composition because composition locals cannot be read inside the click lambda.
    val clipboard = LocalClipboardManager.current
    var copied by remember { mutableStateOf(false) }
    // Reset the copied indicator shortly after a copy.
    LaunchedEffect(copied) {
        // A copy made during the 1.5s window sets copied to true while it is already true. The key
        // does not change, so the first timer is not restarted and still clears the flag on time.
        if (copied) {
            delay(1500)
            copied = false
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .clickable {
                // Only the value is copied, not the label; tapping "Account No.: 0123" puts "0123"
                // on the clipboard.
                clipboard.setText(AnnotatedString(value))
                copied = true
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppText(
            text = "$label: ",
            style= MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Medium)
        )
        // weight(1f) makes the value take the space between the label and the icon, so long values
        // wrap there and the icon stays at the row's end.
        AppText(
            text = value,
            style= MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurface),
            modifier = Modifier.weight(1f)
        )
        // Shows a check mark in the primary color while copied is true, then goes back to the copy
        // icon when the timer clears it.
        Icon(
            imageVector = if (copied) Icons.Default.Check else Icons.Default.ContentCopy,
            contentDescription = "Copy",
            modifier = Modifier.size(15.dp),
            tint = if (copied) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

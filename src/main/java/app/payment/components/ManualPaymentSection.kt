/*
 * Renders the manual-payment block of a payment screen from a gateway's manual channels and the
 * status of the user's last manual submission. ManualPaymentSection chooses what to show: the
 * instructions text, a status banner built by ManualStatusRow, and/or a clickable ManualChannelRow
 * for each enabled channel. Clicks are not handled here; each row passes its channel back through
 * onChannelClicked. Status is matched by string value, and any value other than the three known
 * ones is treated like no submission.
 */
package app.payment.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.text.renderText
import com.selvario.models.ManualPaymentChannel
import com.selvario.models.PaymentGateway

@Composable
fun ManualPaymentSection(
    gateway: PaymentGateway,
    submissionStatus: String?,
    rejectionReason: String?,
    onChannelClicked: (ManualPaymentChannel) -> Unit,
) {
    // Only channels whose enabled flag is exactly false are dropped, so a null flag still counts
    // as enabled. A null channel list becomes empty.
    val channels = gateway.manualChannels?.filter { it.enabled != false } ?: emptyList()
    // Nothing is drawn, not even the header, when there is no channel and no status. With a status
    // such as "approved" and zero channels, the header and banner still render.
    if (channels.isEmpty() && submissionStatus == null) return

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,  horizontalAlignment = Alignment.Start) {
        renderText(
            text = "Manual",
            style = MaterialTheme.typography.titleSmall.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
        Spacer(modifier = Modifier.height(8.dp))
        Divider(color = MaterialTheme.colorScheme.outlineVariant)
        Spacer(modifier = Modifier.height(12.dp))

        val instructions = gateway.manualInstructions?.takeIf { it.isNotBlank() }
        // Instructions appear only before any submission exists. A blank string is treated as
        // absent.
        if (instructions != null && submissionStatus == null) {
            renderText(
                text = instructions,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                ),
            )
            Spacer(modifier = Modifier.height(12.dp))
        }

        // "pending_review" and "approved" show only the banner and no channel rows, so the user
        // cannot pick a channel again in those states. "rejected" shows the banner followed by the
        // channels so the user can resubmit.
        when (submissionStatus) {
            "pending_review" -> ManualStatusRow(
                icon = Icons.Default.HourglassTop,
                tint = MaterialTheme.colorScheme.tertiary,
                bg = MaterialTheme.colorScheme.tertiaryContainer,
                title = "Submitted — under review",
                message = "We'll notify you once an admin confirms your payment.",
            )
            "approved" -> ManualStatusRow(
                icon = Icons.Default.CheckCircle,
                tint = MaterialTheme.colorScheme.primary,
                bg = MaterialTheme.colorScheme.primaryContainer,
                title = "Payment approved",
                message = "Your payment has been verified.",
            )
            "rejected" -> {
                // A null or blank rejection reason falls back to the generic retry message.
                ManualStatusRow(
                    icon = Icons.Default.Warning,
                    tint = MaterialTheme.colorScheme.error,
                    bg = MaterialTheme.colorScheme.errorContainer,
                    title = "Previous submission rejected",
                    message = rejectionReason?.takeIf { it.isNotBlank() }
                        ?: "Please check your payment details and submit again.",
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Spacing goes only between rows: idx < size - 1 skips the last one. With 3
                // channels this gives 2 spacers, and an empty list draws nothing.
                channels.forEachIndexed { idx, ch ->
                    ManualChannelRow(channel = ch, onClick = { onChannelClicked(ch) })
                    if (idx < channels.size - 1) Spacer(modifier = Modifier.height(10.dp))
                }
            }
            else -> {
                // This branch covers a null status and any unrecognised status string. Both list
                // the channels with the same spacing rule as the rejected branch.
                channels.forEachIndexed { idx, ch ->
                    ManualChannelRow(channel = ch, onClick = { onChannelClicked(ch) })
                    if (idx < channels.size - 1) Spacer(modifier = Modifier.height(10.dp))
                }
            }
        }
    }
}

/**
 * One tint colours the icon, the title and the message (at 0.85 alpha) over the bg container
 * colour, so each caller passes a matched tint/container pair.
 */
@Composable
private fun ManualStatusRow(icon: ImageVector, tint: Color, bg: Color, title: String, message: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, since the title text carries the meaning, so it has no content
        // description.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tint)
        Spacer(modifier = Modifier.width(10.dp))
        Column {
            renderText(
                text = title,
                style = MaterialTheme.typography.labelLarge.copy(color = tint, fontWeight = FontWeight.SemiBold),
            )
            Spacer(modifier = Modifier.height(2.dp))
            renderText(
                text = message,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = tint.copy(alpha = 0.85f),
                    fontSize = 12.sp,
                ),
            )
        }
    }
}

@Composable
private fun ManualChannelRow(
    channel: ManualPaymentChannel,
    onClick: () -> Unit,
) {
    // Only "qr_image" gets the QR icon. Every other type, including null or unknown ones, gets the
    // bank icon.
    val icon = when (channel.type) {
        "qr_image" -> Icons.Default.QrCode
        else -> Icons.Default.AccountBalance
    }
    // The takeIf at the end applies to every branch's result, so a blank value hides the detail
    // line. For a bank with only bankName "X", the line is "X". With both fields null the join
    // gives "", which becomes null. A non-null blank QR caption also becomes null rather than
    // "Scan to pay", because the fallback applies only when the caption is null.
    val detailLine = when (channel.type) {
        "qr_image" -> channel.qrImageDetails?.caption ?: "Scan to pay"
        "bank" -> listOfNotNull(
            channel.bankDetails?.bankName,
            channel.bankDetails?.accountNumber,
        ).joinToString(" · ")
        "esewa" -> channel.esewaDetails?.accountId
        "khalti" -> channel.khaltiDetails?.accountId
        "other" -> channel.otherDetails?.description
        else -> null
    }?.takeIf { it.isNotBlank() }

    // Clip comes before background so the fill is rounded, and the border is drawn with the same
    // shape. Clickable sits before padding, so the whole padded card is the touch target and its
    // ripple is clipped to the rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 40dp box keeps every row's icon badge the same size whatever icon is chosen.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSecondaryContainer,
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column the remaining width, which pushes the arrow to the
        // trailing edge and lets long names wrap instead of shifting it.
        Column(modifier = Modifier.weight(1f)) {
            renderText(
                text = channel.name ?: "Payment Channel",
                style = MaterialTheme.typography.titleSmall.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            // When detailLine is null, the spacer is skipped along with the text, so single-line
            // rows have no trailing gap.
            if (detailLine != null) {
                Spacer(modifier = Modifier.height(2.dp))
                renderText(
                    text = detailLine,
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    ),
                )
            }
        }
        // This auto-mirrored arrow flips in right-to-left layouts. It is decorative and has no
        // content description.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

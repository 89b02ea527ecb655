/*
 * Renders the manual-payment block for one gateway: a titled section that shows either a status
 * banner for an earlier submission or a list of tappable payment channels. ManualPaymentSection
 * filters the channels and uses submissionStatus to choose the content, drawing banners with
 * ManualStatusRow and each channel with ManualChannelRow. Channel taps are not handled here; each
 * row hands its channel back through onChannelClicked. Only the status strings pending_review,
 * approved and rejected change the output.
 */
package app.payment.components

import L.b
import N.a
import N.aK_2
import N.aO
import N.ad
import N.t
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.HorizontalDivider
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
import com.selvario.components.text.STextView
import com.selvario.models.ManualPaymentChannel
import com.selvario.models.PaymentGateway
import components.modifiers.sClickable

/**
 * Emits nothing when there are no usable channels and no submission. The instructions text appears
 * only while submissionStatus is null. A pending or approved status replaces the channel list with
 * a banner. A rejected status shows a banner above the list so the user can pay again.
 */
@Composable
fun ManualPaymentSection(
    gateway: PaymentGateway,
    submissionStatus: String?,
    rejectionReason: String?,
    onChannelClicked: (ManualPaymentChannel) -> Unit
) {
    // A channel is kept unless enabled is exactly false, so a null flag counts as enabled. A null
    // channel list becomes empty.
    val channels = gateway.channels?.filter { it.enabled != false }.orEmpty()

    // Hide the section if there are no channels and no submission to show.
    if (channels.isEmpty() && submissionStatus == null) return

    // Reached with an empty channel list only when a status is set. An unrecognised status with no
    // channels therefore draws just the title and divider.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        STextView(
            text = "Manual",
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface
            )
        )

        Spacer(modifier = Modifier.height(8.dp))
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Spacer(modifier = Modifier.height(12.dp))

        // Instructions — only while there is no submission
        gateway.instructions
            ?.takeIf { it.isNotBlank() && submissionStatus == null }
            ?.let {
                STextView(
                    text = it,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

        // Submission status banner
        when (submissionStatus) {
            "pending_review" -> ManualStatusRow(
                icon = ad.a(Icons.Default),
                tint = MaterialTheme.colorScheme.tertiary,
                bg = MaterialTheme.colorScheme.tertiaryContainer,
                title = "Submitted — under review",
                message = "We'll notify you once an admin confirms your payment."
            )

            "approved" -> ManualStatusRow(
                icon = t.a(Icons.Default),
                tint = MaterialTheme.colorScheme.primary,
                bg = MaterialTheme.colorScheme.primaryContainer,
                title = "Payment approved",
                message = "Your payment has been verified."
            )

            else -> {
                // The rejected banner stays above the list. Its spacer is added only when the
                // banner is drawn, so other statuses start the list right under the divider.
                if (submissionStatus == "rejected") {
                    ManualStatusRow(
                        icon = aO.a(Icons.Default),
                        tint = MaterialTheme.colorScheme.error,
                        bg = MaterialTheme.colorScheme.errorContainer,
                        title = "Previous submission rejected",
                        message = rejectionReason?.takeIf { it.isNotBlank() }
                            ?: "Please check your payment details and submit again."
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }

                // Channel list, only while no submission is pending or approved
                channels.forEachIndexed { index, channel ->
                    ManualChannelRow(channel, onClick = { onChannelClicked(channel) })
                    // Puts space only between rows and not after the last one. Three channels get
                    // two spacers.
                    if (index < channels.size - 1) Spacer(modifier = Modifier.height(10.dp))
                }
            }
        }
    }
}

/**
 * A coloured, rounded banner that pairs an icon with a title and a message. The caller supplies
 * both colours: bg fills the banner, and tint colours the icon, the title and a slightly faded
 * message.
 */
@Composable
private fun ManualStatusRow(
    icon: ImageVector,
    tint: Color,
    bg: Color,
    title: String,
    message: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so the icon is not announced and the title carries the
        // meaning.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tint)
        Spacer(modifier = Modifier.width(10.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            STextView(
                text = title,
                style = MaterialTheme.typography.labelLarge.copy(
                    fontWeight = FontWeight.Medium,
                    color = tint
                )
            )
            Spacer(modifier = Modifier.height(2.dp))
            STextView(
                text = message,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 12.sp,
                    color = tint.copy(alpha = 0.85f)
                )
            )
        }
    }
}

@Composable
private fun ManualChannelRow(channel: ManualPaymentChannel, onClick: () -> Unit) {
    // Only qr_image gets its own icon; every other type, including unknown ones, shares the second
    // icon.
    val icon = if (channel.type == "qr_image")
        aK_2.a(Icons.Default)
    else
        a.a(Icons.Default)

    // Short display string for the details slot (varies by channel type)
    val details: String? = when (channel.type) {
        "khalti" -> channel.khaltiDetails?.number
        "bank" -> listOfNotNull(
            channel.bankDetails?.accountName,
            channel.bankDetails?.accountNumber
        ).joinToString(" · ")

        "esewa" -> channel.esewaDetails?.number
        "other" -> channel.otherDetails?.details
        "qr_image" -> "Scan to pay"
        else -> null
    }?.takeIf { it.isNotBlank() }

    // Clip comes before background so the fill follows the 14 dp corners. The click modifier sits
    // outside the padding, so it covers the whole row including the inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(14.dp))
            .sClickable(onClick = onClick)
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.secondaryContainer),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSecondaryContainer
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // A weight of 1f gives the text column all the width left over, which pushes the trailing
        // icon to the row's end edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null label falls back to a fixed generic title, so every row has a heading even
            // when details is null.
            STextView(
                text = channel.label ?: "Payment Channel",
                style = MaterialTheme.typography.titleSmall.copy(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            )
            // The spacer sits inside let, so a row without details gets no gap under its title.
            details?.let {
                Spacer(modifier = Modifier.height(2.dp))
                STextView(
                    text = it,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
            }
        }
        // A small trailing icon with no content description, drawn in the same muted colour as the
        // details text.
        Icon(
            imageVector = b.a(Icons.AutoMirrored.Filled),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/*
 * Draws one tappable card for a payment channel. PaymentGatewayCard runs the PaymentChannelType
 * through parallel `when` expressions to pick colors, a title, a subtitle and an optional bundled
 * logo. It then lays them out in a Card as a gradient icon tile, a title and subtitle column, and
 * a "FREE" badge shown only for the free channel. The optional gateway feeds only the CALL title
 * and the WHATSAPP and CALL subtitles. MANUAL takes its colors from the theme rather than from the
 * file-level constants, and a tap anywhere on the card goes through sClickable to onClick.
 */
package app.payment.components

import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.text.AppText
import com.selvario.models.PaymentGateway
import com.selvario.models.PaymentChannelType
import components.modifiers.sClickable
import org.jetbrains.compose.resources.painterResource
import resources.Res
import resources.esewa
import resources.khalti

/**
 * Each channel has a group of three colors. Going by how they are used below, the "Text" color
 * fills the icon tile gradient, and the "Outline" color tints the title and that channel's vector
 * icon. Only freeAccent is read directly, by the FREE badge.
 */
private val eSewaAccent = Color(0xFF60BB46)
private val eSewaText = Color(0xFFE8F5E3)
private val eSewaOutline = Color(0xFF4A9A35)

private val khaltiAccent = Color(0xFF5C2D91)
private val khaltiText = Color(0xFFF0E6FF)
private val khaltiOutline = Color(0xFF7C5BA5)

private val freeAccent = Color(0xFF2196F3)
private val freeText = Color(0xFFE3F2FD)
private val freeOutline = Color(0xFF1565C0)

private val whatsAppAccent = Color(0xFF25D366)
private val whatsAppText = Color(0xFFE3FCEF)
private val whatsAppOutline = Color(0xFF128C4A)

private val callAccent = Color(0xFFFF9800)
private val callText = Color(0xFFFFF3E0)
private val callOutline = Color(0xFFEF6C00)

private val appleAccent = Color(0xFF1D1D1F)
private val appleText = Color(0xFFEDEDED)
private val appleOutline = Color(0xFF1D1D1F)

private val razorpayAccent = Color(0xFF0C2451)
private val razorpayText = Color(0xFFE6EEFC)
private val razorpayOutline = Color(0xFF3395FF)

@Composable
fun PaymentGatewayCard(
    paymentType: PaymentChannelType,
    onClick: () -> Unit,
    gateway: PaymentGateway? = null,
    modifier: Modifier = Modifier,
) {
    // `remember` keeps one instance across recompositions, so the press state reads the same
    // source on every pass.
    val interactionSource = remember { MutableInteractionSource() }
    interactionSource.collectIsPressedAsState()

    val accent =
        when (paymentType) {
            PaymentChannelType.ESEWA -> eSewaAccent
            PaymentChannelType.KHALTI -> khaltiAccent
            PaymentChannelType.FREE -> freeAccent
            PaymentChannelType.WHATSAPP -> whatsAppAccent
            PaymentChannelType.CALL -> callAccent
            PaymentChannelType.APPLE -> appleAccent
            PaymentChannelType.RAZORPAY -> razorpayAccent
            PaymentChannelType.MANUAL -> MaterialTheme.colorScheme.primary
        }

    // Despite its name, this value never colors text; it is the start color of the icon tile's
    // gradient. For ESEWA, the tile fades from 0xFFE8F5E3 to the same color at half alpha.
    val textColor =
        when (paymentType) {
            PaymentChannelType.ESEWA -> eSewaText
            PaymentChannelType.KHALTI -> khaltiText
            PaymentChannelType.FREE -> freeText
            PaymentChannelType.WHATSAPP -> whatsAppText
            PaymentChannelType.CALL -> callText
            PaymentChannelType.APPLE -> appleText
            PaymentChannelType.RAZORPAY -> razorpayText
            PaymentChannelType.MANUAL -> MaterialTheme.colorScheme.primaryContainer
        }

    // This color is used for the title text on every channel and for the MANUAL icon tint. The
    // other vector icons read their channel constants directly, and those match the value chosen
    // here.
    val outlineColor =
        when (paymentType) {
            PaymentChannelType.ESEWA -> eSewaOutline
            PaymentChannelType.KHALTI -> khaltiOutline
            PaymentChannelType.FREE -> freeOutline
            PaymentChannelType.WHATSAPP -> whatsAppOutline
            PaymentChannelType.CALL -> callOutline
            PaymentChannelType.APPLE -> appleOutline
            PaymentChannelType.RAZORPAY -> razorpayOutline
            PaymentChannelType.MANUAL -> MaterialTheme.colorScheme.onPrimaryContainer
        }

    val title =
        when (paymentType) {
            PaymentChannelType.ESEWA -> "eSewa"
            PaymentChannelType.KHALTI -> "Khalti"
            PaymentChannelType.FREE -> "Free Enrollment"
            PaymentChannelType.WHATSAPP -> "WhatsApp"
            // The gateway's displayName is used only when it is non-null and not blank. A null
            // gateway, a null name or a name like "  " all fall back to "Call to Pay".
            PaymentChannelType.CALL -> gateway?.displayName?.takeIf { it.isNotBlank() } ?: "Call to Pay"
            PaymentChannelType.APPLE -> "Pay with Apple"
            PaymentChannelType.RAZORPAY -> "Razorpay"
            PaymentChannelType.MANUAL -> "Manual Payment"
        }

    val subtitle =
        when (paymentType) {
            PaymentChannelType.ESEWA -> "Process payment using eSewa."
            PaymentChannelType.KHALTI -> "Process payment using Khalti."
            PaymentChannelType.FREE -> "No payment required. Enroll instantly."
            // Any non-null contactNumber is inserted exactly as given, so a number "980..."
            // produces "Chat with us on 980... to complete payment.". A null gateway or a null
            // number gives the generic sentence.
            PaymentChannelType.WHATSAPP -> gateway?.contactNumber?.let { "Chat with us on $it to complete payment." } ?: "Chat with us on WhatsApp to complete payment."
            // This follows the same rule as WHATSAPP: a present number yields "Call <number> to
            // complete payment.", and a missing one yields "Call us to complete payment.".
            PaymentChannelType.CALL -> gateway?.contactNumber?.let { "Call $it to complete payment." } ?: "Call us to complete payment."
            PaymentChannelType.APPLE -> "Pay securely with your Apple ID."
            PaymentChannelType.RAZORPAY -> "Cards, UPI and wallets, for paying from abroad."
            PaymentChannelType.MANUAL -> "Pay via a channel set up by your institution."
        }

    // Only eSewa and Khalti show a bundled logo; the others use a vector icon
    val icon =
        when (paymentType) {
            // These are the only two non-null results. The logo branch of the tile relies on that
            // when it uses `icon!!`.
            PaymentChannelType.ESEWA -> Res.drawable.esewa
            PaymentChannelType.KHALTI -> Res.drawable.khalti
            else -> null
        }

    // The caller's modifier comes first in the chain, so its own size or padding is applied before
    // fillMaxWidth and the click handler. The container always uses the theme surface color;
    // channel colors appear only inside the tile and the title.
    Card(
        modifier =
            modifier
                .fillMaxWidth()
                .sClickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        // Padding sits inside the clickable card, so the whole padded area, not just the content,
        // responds to taps.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 18.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before the background so the gradient is painted inside the 14dp
            // rounded shape. If the two were swapped, the square corners would show. With default
            // start and end points, linearGradient runs from top-left to bottom-right across the
            // 52dp square.
            Box(
                modifier =
                    Modifier
                        .size(52.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            brush =
                                Brush.linearGradient(
                                    colors =
                                        listOf(
                                            textColor,
                                            textColor.copy(alpha = 0.5f),
                                        ),
                                ),
                        ),
                contentAlignment = Alignment.Center,
            ) {
                // Every vector icon is drawn at 26dp inside the 52dp tile and centered by the
                // Box's contentAlignment.
                when (paymentType) {
                    PaymentChannelType.FREE -> {
                        Icon(
                            imageVector = Icons.Rounded.PlayCircle,
                            contentDescription = "Free",
                            modifier = Modifier.size(26.dp),
                            tint = freeOutline,
                        )
                    }

                    PaymentChannelType.WHATSAPP -> {
                        Icon(
                            imageVector = Icons.Default.Chat,
                            contentDescription = "WhatsApp",
                            modifier = Modifier.size(26.dp),
                            tint = whatsAppOutline,
                        )
                    }

                    PaymentChannelType.CALL -> {
                        Icon(
                            imageVector = Icons.Default.Call,
                            contentDescription = "Call",
                            modifier = Modifier.size(26.dp),
                            tint = callOutline,
                        )
                    }

                    PaymentChannelType.APPLE -> {
                        Icon(
                            imageVector = Icons.Default.PhoneIphone,
                            contentDescription = "Apple",
                            modifier = Modifier.size(26.dp),
                            tint = appleOutline,
                        )
                    }

                    PaymentChannelType.RAZORPAY -> {
                        Icon(
                            imageVector = Icons.Default.CreditCard,
                            contentDescription = "Razorpay",
                            modifier = Modifier.size(26.dp),
                            tint = razorpayOutline,
                        )
                    }

                    // MANUAL tints with the theme-derived outlineColor, because it has no fixed
                    // constant like the other channels.
                    PaymentChannelType.MANUAL -> {
                        Icon(
                            imageVector = Icons.Default.AccountBalance,
                            contentDescription = "Manual Payment",
                            modifier = Modifier.size(26.dp),
                            tint = outlineColor,
                        )
                    }

                    else -> {
                        // The `when` expressions above have no else branch, so the enum has
                        // exactly these eight values, and this branch is reached only by ESEWA and
                        // KHALTI. Both have a non-null icon, so `icon!!` holds. A new channel
                        // added to the enum would also land here and would throw unless the icon
                        // mapping is extended. The logo is 32dp, larger than the 26dp vector
                        // icons, and uses the title as its accessibility description.
                        Image(
                            modifier = Modifier.size(32.dp),
                            painter = painterResource(icon!!),
                            contentDescription = title,
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }

            // The gap keeps the text column from touching the tile.
            Spacer(modifier = Modifier.width(14.dp))

            // weight(1f) gives the column all the width left after the tile and the optional
            // badge. Long subtitles therefore wrap inside it instead of pushing the FREE badge out
            // of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title uses the channel's outline color with a slight negative letter
                // spacing. This is the only text on the card that changes color by channel, apart
                // from the badge.
                AppText(
                    title,
                    style =
                        MaterialTheme.typography.titleMedium.copy(
                            color = outlineColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = (-0.2).sp,
                        ),
                )

                Spacer(modifier = Modifier.height(2.dp))

                // The subtitle ignores the channel colors and uses onSurface at 60% alpha, so it
                // follows light and dark themes.
                AppText(
                    subtitle,
                    style =
                        MaterialTheme.typography.bodySmall.copy(
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                            fontSize = 12.sp,
                            letterSpacing = 0.2.sp,
                        ),
                )
            }

            // The badge appears only for FREE. Because padding comes after clip and background,
            // the 10dp by 4dp padding falls inside the tinted pill, which is freeAccent at 12%
            // alpha.
            if (paymentType == PaymentChannelType.FREE) {
                Box(
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(freeAccent.copy(alpha = 0.12f))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    // The badge label is a fixed string and does not change with the title or the
                    // gateway.
                    AppText(
                        "FREE",
                        style =
                            MaterialTheme.typography.labelSmall.copy(
                                color = freeOutline,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 0.8.sp,
                            ),
                    )
                }
            }
        }
    }
}

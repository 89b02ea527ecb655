package app.payment.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.format.AmountFormatter
import app.payment.PaymentHelper
import com.selvario.components.text.AppText
import com.selvario.models.PaymentPrice
import kotlinx.coroutines.delay
import kotlin.time.Clock

/**
 * Amount box for a payment price: effective amount, optional struck-through original, and an
 * offer note with a live countdown when an offer applies. Renders nothing when there is no
 * positive amount to show, or when [ways] hide the amount and the price carries no offer.
 *
 * When an offer exists but does not apply to [ways], a hint says so. When the offer applies and
 * the payment goes through Apple IAP ([PaymentHelper.isAppleIap]), a note explains IAP is priced
 * at the App Store.
 *
 * @param price the [PaymentPrice] to render.
 * @param ways the payment methods, used to decide whether the amount and the offer are shown.
 */
@Composable
fun PaymentAmount(
    price: PaymentPrice,
    ways: List<String>,
    modifier: Modifier = Modifier,
) {
    val activeOffer = price.offer
    // True when the payment ways hide the amount; the amount rows are then skipped and only the
    // offer notes can show.
    val hasOffer = PaymentHelper.hidesAmount(ways)
    // A hidden amount with no offer leaves nothing to show, so the box is not drawn.
    if (hasOffer && activeOffer == null) return
    val compatibleAmount = PaymentHelper.payableAmount(price, ways) ?: return
    // A zero or negative amount draws nothing, just like a null payable amount.
    if (compatibleAmount <= 0.0) return
    val offer = activeOffer
    // A missing or blank currency falls back to "NPR".
    val currency = price.currency?.takeIf { it.isNotBlank() } ?: "NPR"
    val offerActive = PaymentHelper.isOfferApplicable(price, ways)
    val muted = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)

    // Tick once a second only while a dated offer is showing, for the live countdown.
    var nowMillis by remember { mutableLongStateOf(Clock.System.now().toEpochMilliseconds()) }
    // The ticker exists only while this condition holds; once it turns false the effect leaves
    // composition and its loop is cancelled.
    if (offerActive && offer?.endDateTime != null) {
        // Keyed on the end time, so a new end date restarts the loop instead of adding a second
        // one.
        LaunchedEffect(offer?.endDateTime) {
            while (true) {
                // Waits before the first update because the initial value already holds the
                // current time.
                delay(1_000)
                nowMillis = Clock.System.now().toEpochMilliseconds()
            }
        }
    }

    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceContainer)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (!hasOffer) {
            AppText(
                text = "Amount to pay",
                style = MaterialTheme.typography.labelMedium,
                color = muted,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = "$currency ${AmountFormatter.format(compatibleAmount)}",
                    style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onSurface,
                )
                val oldAmount = price.originalAmount
                // The original price is struck through only when it is higher than the amount to
                // pay, so an equal or lower original is never shown as a discount.
                if (offerActive && oldAmount != null && oldAmount > compatibleAmount) {
                    AppText(
                        text = "$currency ${AmountFormatter.format(oldAmount)}",
                        style = MaterialTheme.typography.bodyMedium.copy(textDecoration = TextDecoration.LineThrough),
                        color = muted,
                    )
                }
            }
        }

        // Null start or end labels are dropped before joining. If both are null, the text is
        // empty.
        if (offer != null && offerActive) {
            AppText(
                text =
                    listOfNotNull(
                        PaymentHelper.offerStartLabel(offer.startDateTime),
                        PaymentHelper.offerEndLabel(offer.endDateTime, nowMillis),
                    ).joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.primary,
            )
            if (PaymentHelper.isAppleIap(price, ways)) {
                AppText(
                    text = "Apple In-App Purchase is charged at the App Store price.",
                    style = MaterialTheme.typography.bodySmall,
                    color = muted,
                )
            }
        } else if (offer != null) {
            // Shown when an offer exists but is not applicable to these ways.
            AppText(
                text = "Your offer does not apply to Apple In-App Purchase.",
                style = MaterialTheme.typography.bodySmall,
                color = muted,
            )
        }
    }
    // The spacer sits outside the box but is skipped by the early returns, so no gap is left when
    // nothing is drawn.
    Spacer(Modifier.height(16.dp))
}

package app.payment

import com.selvario.models.PaymentChannelType
import com.selvario.models.PaymentPrice
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The price rules of the payment screen. [ways] are the offered gateways' channel names. Apple
 * In-App Purchase is charged at the App Store's price, so the offer and the amount shown here do not
 * apply to it.
 */
object PaymentHelper {
    private fun isApple(way: String) = PaymentChannelType.fromChannel(way) == PaymentChannelType.APPLE

    /** True when Apple In-App Purchase is the only way: its price is the App Store's. */
    fun hidesAmount(ways: List<String>): Boolean = ways.isNotEmpty() && ways.all(::isApple)

    fun isAppleIap(price: PaymentPrice, ways: List<String>): Boolean = ways.any(::isApple)

    /** The offer applies while it has not ended and a way other than Apple IAP is offered. */
    fun isOfferApplicable(price: PaymentPrice, ways: List<String>, now: Long = System.currentTimeMillis()): Boolean {
        val offer = price.offer ?: return false
        val end = offer.endDateTime?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
        val start = offer.startDateTime?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
        return (end == null || end > now) && (start == null || start <= now) && !hidesAmount(ways)
    }

    /** The amount to pay: the offer's while it applies, else the original price. */
    fun payableAmount(price: PaymentPrice, ways: List<String>): Double? =
        if (isOfferApplicable(price, ways)) price.amount else price.originalAmount ?: price.amount

    fun offerStartLabel(start: String?): String? =
        start?.let { runCatching { Instant.parse(it) }.getOrNull() }
            ?.let { "Offer from " + DateTimeFormatter.ofPattern("d MMM yyyy").withZone(ZoneId.systemDefault()).format(it) }

    /** "Offer ends in 2d 03:04:05" counted down to [end] from [now]; null without an end. */
    fun offerEndLabel(end: String?, now: Long): String? {
        val endMillis = end?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: return null
        val left = (endMillis - now) / 1000
        if (left <= 0) return "Offer ended"
        val days = left / 86_400
        val clock = "%02d:%02d:%02d".format(left % 86_400 / 3600, left % 3600 / 60, left % 60)
        return "Offer ends in " + (if (days > 0) "${days}d " else "") + clock
    }
}

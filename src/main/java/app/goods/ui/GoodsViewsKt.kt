/*
 * Renders the goods that come with a product as Compose views and builds the English text they
 * show. GoodsLine is the entry point: it picks one goods set, lists its items through ItemRow, and
 * shows the payment text from paymentLabel. When the user already has a shipment, it also adds a
 * tappable delivery card. StatusChip and StepsLine show shipment progress, with colours from
 * statusColor and times from formatDateTime. codLabel and the plain formatting functions hold no
 * state, so they can be called from anywhere in any order.
 */
package app.goods.ui

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.selvario.goods.GoodsForProduct
import com.selvario.goods.GoodsItem
import com.selvario.goods.GoodsPay
import com.selvario.goods.GoodsPriceFormatter
import com.selvario.goods.GoodsSet
import com.selvario.goods.GoodsZone
import com.selvario.goods.Shipment
import com.selvario.goods.ShipmentCod
import com.selvario.goods.ShipmentStatus
import com.selvario.goods.ShipmentStep
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

@Composable
public fun statusColor(color: String): Color {
    val key = color
    // Maps a colour key to a fixed colour; "indigo" and "blue" give the same value. "red" follows
    // the theme's error colour, and any unknown key falls back to onSurfaceVariant, so new keys
    // show up neutral instead of failing.
    return when (key) {
        "green" -> Color(4279402588L)
        "red" -> MaterialTheme.colorScheme.error
        "indigo" -> Color(4279923688L)
        "blue" -> Color(4279923688L)
        "teal" -> Color(4279144346L)
        "orange" -> Color(4289748992L)
        "purple" -> Color(4286270422L)
        else -> {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    }
}

@Composable
public fun StatusChip(status: ShipmentStatus, modifier: Modifier = Modifier) {
    val color = statusColor(status.color)
    // RoundedCornerShape(50) is a percentage, so the chip is a full pill. Its background is the
    // status colour at 14% alpha, while the text uses the same colour at full strength.
    Surface(modifier = modifier, shape = RoundedCornerShape(50), color = color.copy(alpha = 0.14f)) {
        // A blank label still shows "Update", and long labels stay on one line, cut off with an
        // ellipsis.
        Text(text = status.label.ifBlank { "Update" }, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = color, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelMedium, overflow = TextOverflow.Ellipsis, maxLines = 1, )
    }
}

public fun formatDateTime(iso: String?): String {
    // Null or blank input gives an empty string, which callers such as StepsLine use to hide the
    // time row.
    if (iso.isNullOrBlank()) return ""
    // The time is converted to the device's current time zone. Any parse failure also returns an
    // empty string instead of throwing.
    val dt = runCatching { Instant.parse(iso).toLocalDateTime(TimeZone.currentSystemDefault()) }.getOrNull() ?: return ""
    val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    // Converts to a 12-hour clock: hour 0 becomes 12, 12 stays 12, and 13 becomes 1.
    val hour12 = dt.hour.let { h -> if (h % 12 == 0) 12 else (h % 12) }
    // The month name is picked by ordinal (0 to 11) from the list above. For example, hour 21 with
    // minute 5 gives "9:05 pm"; minutes are padded to two digits.
    return dt.dayOfMonth.toString() + " " + months[dt.month.ordinal] + ", " + (hour12.toString()) + ":" + (dt.minute.toString().padStart(2, '0')) + " " + (if (dt.hour < 12) "am" else "pm")
}

public fun codLabel(cod: ShipmentCod, currency: String?, collected: Boolean): String? {
    val state = cod.state
    // For "due", the text is "Pay <due> on delivery", or "… when you collect it" when collected is
    // true. For "paid", it is "Paid <paidAmount>". Any other state returns null, meaning no label.
    return if (state == "due") "Pay " + GoodsPriceFormatter.formatPrice(cod.dueAmount, currency) + " " + (if (collected) "when you collect it" else "on delivery") else if (state == "paid") "Paid " + GoodsPriceFormatter.formatPrice(cod.paidAmount, currency) else null
}

public fun paymentLabel(pay: GoodsPay, currency: String?): String {
    // Any mode other than "cod" means delivery is prepaid, so none of the amounts below are shown.
    if (pay.mode != "cod") return "Included in the price"
    val due = GoodsPriceFormatter.formatPrice(pay.price, currency)
    // A tax note is added only when taxPercent is above zero, and a blank taxName is shown as
    // "tax". removeSuffix drops a trailing ".0": 18.0 prints as "18", while 12.5 stays "12.5".
    val tax = if (pay.taxPercent > 0.0) " (includes " + ((if (pay.taxName.isBlank()) "tax" else pay.taxName)) + " " + ((pay.taxPercent.toString()).removeSuffix(".0")) + "%)" else ""
    val deliveryType = pay.deliveryType
    // For "fixed", the text shows price plus deliveryFee and their sum. For "zones", it lists each
    // zone as "name fee" and then "everywhere else" with otherZonesFee, all joined by commas; an
    // empty zone list leaves only that last entry. Any other delivery type shows just the price.
    return if (deliveryType == "fixed") "Pay when it arrives: " + due + " + " + GoodsPriceFormatter.formatPrice(pay.deliveryFee, currency) + " delivery = " + GoodsPriceFormatter.formatPrice(pay.price + pay.deliveryFee, currency) + tax else if (deliveryType == "zones") "Pay when it arrives: " + due + " + delivery (" + ((((pay.zones.map<GoodsZone, String> {
        it.name + " " + GoodsPriceFormatter.formatPrice(it.fee, currency) }
        )) + ("everywhere else " + GoodsPriceFormatter.formatPrice(pay.otherZonesFee, currency)))).joinToString(separator = ", ") + ")" + tax else "Pay " + due + " when it arrives" + tax
}

@Composable
public fun ItemRow(item: GoodsItem) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
            // Only the first image is shown. When the item has no images, a placeholder icon fills
            // the same 44 dp box.
            val image = item.images.firstOrNull()
            if (image != null) {
                AsyncImage(model = image, contentDescription = null, modifier = Modifier.size(44.dp), contentScale = ContentScale.Crop, )
            } else {
                Icon(imageVector = Icons.Filled.Inventory2, contentDescription = null, modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant, )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        // The weight makes the text column take the width left over after the 44 dp image and the
        // spacer.
        Column(modifier = Modifier.weight(1f)) {
            // The quantity is prefixed only when it is above 1, so 3 gives "3 × name", while 1 or
            // less shows the name alone.
            Text(text = if (item.quantity > 1) (item.quantity.toString()) + " × " + item.name else item.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold, )
            if (item.description.isNotBlank()) {
                Text(text = item.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, overflow = TextOverflow.Ellipsis, maxLines = 2, )
            }
        }
    }
}

@Composable
public fun StepsLine(steps: List<ShipmentStep>) {
    val accent = MaterialTheme.colorScheme.primary
    val muted = MaterialTheme.colorScheme.outlineVariant
    Column {
        for ((index, step) in steps.withIndex()) {
            Row(verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.width(28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(modifier = Modifier.size(if (step.state == "now") 20.dp else 16.dp).clip(CircleShape).background(if (step.state == "todo") muted else accent), contentAlignment = Alignment.Center, ) {
                        // The check icon appears only for "done"; "now" shows a filled dot with no
                        // icon.
                        if (step.state == "done") Icon(imageVector = Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(12.dp), tint = MaterialTheme.colorScheme.onPrimary, )
                    }
                    // Connector to the next step
                    if (index < steps.lastIndex) Box(modifier = Modifier.width(2.dp).height(28.dp).background(if (step.state == "done") accent else muted))
                }
                Spacer(modifier = Modifier.width(10.dp))
                Column(modifier = Modifier.padding(bottom = 6.dp)) {
                    Text(text = step.title, color = if (step.state == "todo") MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface, fontWeight = if (step.state == "now") FontWeight.Medium else FontWeight.Normal, style = MaterialTheme.typography.bodyLarge, )
                    // Steps with no time, or an unparseable one, show no second line.
                    val whenLabel = formatDateTime(step.time)
                    if (whenLabel.isNotBlank()) Text(text = whenLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, )
                }
            }
        }
    }
}

@Composable
public fun GoodsLine(
    goods: GoodsForProduct?,
    mine: Shipment?,
    modifier: Modifier = Modifier,
    onOpenDelivery: (String) -> Unit = {},
) {
    // Without goods data the composable emits nothing, not even an empty card.
    if (goods == null) return
    // Uses the first set that has items or includes course goods. When sets is null or none
    // qualify, nothing is shown.
    val set = goods.sets?.firstOrNull{ !it.items.isEmpty() || it.includesCourseGoods } ?: return
    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f), ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = Icons.Filled.LocalShipping, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary, )
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = set.title.ifBlank { "What you get at home" }, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleMedium, )
            }
            if (set.description.isNotBlank()) {
                Text(text = set.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, )
            }
            for (item in set.items) {
                ItemRow(item = item)
            }
            if (set.includesCourseGoods) {
                Text(text = "You also get the goods of the courses in this package.", style = MaterialTheme.typography.bodyMedium, )
            }
            // The payment line always appears. It uses the product-level currency with the chosen
            // set's payment settings.
            Text(text = paymentLabel(set.pay, goods.currency), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium, )
            // The delivery card is shown only when the user already has a shipment for this
            // product.
            if (mine != null) {
                // A tap passes the shipment id to onOpenDelivery. When an address is still needed,
                // the card is solid primary to stand out; otherwise it is a 12% tint.
                Surface(modifier = Modifier.fillMaxWidth().clickable(onClick = { onOpenDelivery(mine.id) }), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = if (mine.needsAddress) 1.0f else 0.12f), ) {
                    Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, ) {
                        // While an address is needed, the call to action replaces the status
                        // label, and the text colour switches to match the card background.
                        Text(text = if (mine.needsAddress) "Tell us where to send it" else "Your delivery: " + mine.status.label, modifier = Modifier.weight(1f), color = if (mine.needsAddress) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium, )
                        Text(text = "›", color = if (mine.needsAddress) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleLarge, )
                    }
                }
            }
        }
    }
}

package com.selvario.goods

import kotlinx.serialization.Serializable
import tracking.map.TrackVehicle

// Goods that come with a product, and their delivery to the student.

/** A point on the map. */
@Serializable
data class DeliveryItem(val lat: Double, val lng: Double)

/** A rider's reported position and when it was seen (epoch ms). */
@Serializable
data class TrackPos(val lat: Double, val lng: Double, val seenAt: Long = 0L)

@Serializable
data class GoodsOffice(
    val name: String = "",
    val address: String = "",
    val phone: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
)

@Serializable
data class GoodsRegion(val code: String = "", val name: String = "")

/** Where the office is and which country deliveries go to. */
@Serializable
data class GoodsConfig(
    val office: GoodsOffice = GoodsOffice(),
    val region: GoodsRegion = GoodsRegion(),
    val currency: String = "",
    val canCollect: Boolean = true,
)

@Serializable
data class GoodsItem(
    val name: String,
    val description: String = "",
    val quantity: Int = 1,
    val images: List<String> = emptyList(),
)

@Serializable
data class GoodsZone(val name: String, val fee: Double)

@Serializable
data class GoodsPay(
    val mode: String = "prepaid",
    val price: Double = 0.0,
    val taxPercent: Double = 0.0,
    val taxName: String = "",
    val deliveryType: String = "",
    val deliveryFee: Double = 0.0,
    val zones: List<GoodsZone> = emptyList(),
    val otherZonesFee: Double = 0.0,
)

@Serializable
data class GoodsSet(
    val title: String = "",
    val description: String = "",
    val items: List<GoodsItem> = emptyList(),
    val includesCourseGoods: Boolean = false,
    val pay: GoodsPay = GoodsPay(),
)

@Serializable
data class GoodsForProduct(val sets: List<GoodsSet>? = null, val currency: String? = null)

/** A shipment's state as the server words and colours it. */
@Serializable
data class ShipmentStatus(val key: String = "", val label: String = "", val color: String = "")

/** One step of the way; state is done, now or todo; time ISO-8601. */
@Serializable
data class ShipmentStep(val title: String, val state: String = "todo", val time: String? = null)

/** Cash on delivery: state due or paid. */
@Serializable
data class ShipmentCod(val state: String = "", val dueAmount: Double = 0.0, val paidAmount: Double = 0.0)

/** One delivery to the signed-in student. */
@Serializable
data class Shipment(
    val id: String,
    val title: String = "",
    val status: ShipmentStatus = ShipmentStatus(),
    val steps: List<ShipmentStep> = emptyList(),
    val items: List<GoodsItem> = emptyList(),
    val needsAddress: Boolean = false,
    val collect: Boolean = false,
    val address: String? = null,
    val phone: String? = null,
    val pin: DeliveryItem? = null,
    val cod: ShipmentCod? = null,
    val currency: String? = null,
    val courier: String? = null,
    val trackingUrl: String? = null,
    val rider: TrackPos? = null,
    val riderPrev: TrackPos? = null,
    val delivered: Boolean = false,
    val reply: String? = null,
) {
    /** The rider on the map; stale when the last position is older than two minutes at [now]. */
    fun vehicle(now: Long): TrackVehicle? =
        rider?.let { TrackVehicle(riderPrev, it, it.seenAt, now - it.seenAt > 120_000L) }
}

@Serializable
data class Shipments(val items: List<Shipment> = emptyList())

/** What the student gives for a delivery: deliver to an address (with an optional pin) or collect. */
@Serializable
data class AddressInput(
    val collect: Boolean = false,
    val address: String = "",
    val phone: String = "",
    val pin: DeliveryItem? = null,
)

/** Money in the goods texts: "NPR 1,200" or "1,200". */
object GoodsPriceFormatter {
    fun formatPrice(amount: Double, currency: String?): String {
        val number = java.text.DecimalFormat("#,##0.##").format(amount)
        return if (currency.isNullOrBlank()) number else "$currency $number"
    }
}

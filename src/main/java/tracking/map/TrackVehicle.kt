package tracking.map

import com.selvario.goods.TrackPos

/**
 * A vehicle's recent movement: its previous and last known position,
 * when [last] was received and whether it is stale.
 */
data class TrackVehicle(
    val prev: TrackPos?,
    val last: TrackPos?,
    /** Time we received [last]. */
    val receivedAtMs: Long,
    val stale: Boolean,
)

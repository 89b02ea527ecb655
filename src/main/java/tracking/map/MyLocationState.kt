package tracking.map

import com.selvario.goods.DeliveryItem

/** Current-location state for the map. */
interface MyLocationState  {
    val isActive: Boolean
    /**
     * The callback receives null when no location is available.
     */
    fun observeLocation(onLocation: (DeliveryItem?) -> Unit)
}

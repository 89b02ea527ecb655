package tracking.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.selvario.goods.DeliveryItem

// Never set in this implementation, so it stays false.
var isMapAvailable: Boolean = false
    private set

/** Remembers a location state that is never active and always reports no location. */
@Composable
fun rememberMyLocation(): MyLocationState = remember {
    // Remembered with no keys, so every recomposition returns this same inactive object.
    object : MyLocationState {
        override val isActive: Boolean = false

        override fun observeLocation(onLocation: (DeliveryItem?) -> Unit) {
            // Calls back once, right away, with null; no later location ever follows.
            onLocation(null)
        }
    }
}

@Composable
fun TrackMap(
    modifier         : Modifier,
    styleJson        : String,
    destination      : DeliveryItem?,
    vehicle          : TrackVehicle?,
    route            : List<DeliveryItem>,
    follow           : Boolean,
    onMovedByHand    : () -> Unit,
    onFailed         : () -> Unit,
    picker           : Boolean = false,
    start            : DeliveryItem? = null,
    startZoom        : Double        = 16.0,
    onPick           : (DeliveryItem) -> Unit = {},
) {
    // No map is drawn, so the picker's map stays on its start: that centre is the point it picks.
    if (picker && start != null) LaunchedEffect(start) { onPick(start) }
}

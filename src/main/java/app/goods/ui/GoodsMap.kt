/*
 * Draws the delivery map screens: a live box that shows the rider and the destination, a
 * full-screen picker where the user drags the map under a fixed pin, and the credit chip that both
 * of them lay over the map. Both screens use a caller-supplied slot in place of the built-in map
 * when one is given; only without a slot do they load a theme-matched style file and pass it to
 * MapSurface. Each map is keyed on its style text, so a theme switch rebuilds it with the new
 * style. State such as following, the picked point and the location note lives in remembered
 * Compose state inside each composable.
 */
package app.goods.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import com.selvario.goods.DeliveryItem
import com.selvario.goods.GoodsConfig
import tracking.map.MyLocationState
import tracking.map.TrackVehicle
import app.drawables.ResourceReader
import tracking.map.TrackMap

/**
 * Picks the night style when the theme background is dark; a pure white background has luminance
 * 1.0 and gets the street style.
 */
@Composable
private fun darkMap(): Boolean = MaterialTheme.colorScheme.background.luminance() < 0.5f

/** Loads the light or dark map style; on failure calls [onFailed] and gives null. */
@Composable
private fun mapStyle(onFailed: () -> Unit): String? {
    val dark = darkMap()
    // Keyed on dark, so flipping the theme starts a fresh read of the other style file.
    return produceState<String?>(initialValue = null, dark) {
        value = runCatching {
            ResourceReader.readBytes(
                "files/maps/${if (dark) "saral-night" else "saral-streets"}.json",
            ).decodeToString()
        }.getOrElse {
            // Runs inside the producer coroutine, so the failure is reported once per attempted
            // load; the null result means callers draw no built-in map.
            onFailed()
            null
        }
    }.value
}

/**
 * The map credit; tapping it opens the full notice.
 */
@Composable
fun MapCredit(modifier: Modifier = Modifier) {
    // Drives the dialog: the chip sets it true, and both Close and dismissing the dialog set it
    // back to false.
    var open by remember { mutableStateOf(false) }
    Surface(
        modifier = modifier.clickable { open = true },
        shape = RoundedCornerShape(topEnd = 8.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.78f),
    ) {
        Text("© OpenStreetMap")
    }
    if (open) {
        val uriHandler = LocalUriHandler.current
        // Loaded only while the dialog is open; it starts as an empty string, so the dialog text
        // is blank until the file is read.
        val notice by produceState("", Unit) {
            // A missing or unreadable notice file falls back to the fixed credit text below.
            value = runCatching {
                ResourceReader.readBytes("files/maps/NOTICE.txt").decodeToString()
            }.getOrElse {
                "Map data © OpenStreetMap contributors. Tiles: OpenFreeMap. " +
                    "Schema: © OpenMapTiles. Drawn by MapLibre Native (BSD 2-Clause)."
            }
        }
        // The dismiss slot holds the link button, and any failure to open the link is dropped so
        // the dialog stays open.
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { open = false }) { Text("Close") } },
            dismissButton = {
                TextButton(onClick = {
                    runCatching { uriHandler.openUri("https://www.openstreetmap.org/copyright") }
                }) { Text("openstreetmap.org") }
            },
            title = { Text("Map credits") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(notice, style = MaterialTheme.typography.bodySmall)
                }
            },
        )
    }
}

/**
 * The rider and the destination on the map, with a status label and a button to follow again.
 */
@Composable
fun LiveMapBox(
    destination: DeliveryItem?,
    vehicle: TrackVehicle,
    route: List<DeliveryItem>,
    onFailed: () -> Unit,
    // Draws the map in place of the built-in one when given.
    slot: @Composable ((Modifier) -> Unit)? = null,
) {
    // Starts true; only the callback given to MapSurface turns it off, and the Follow button turns
    // it back on.
    var following by remember { mutableStateOf(true) }
    // With a slot the style is never read, so onFailed cannot fire from here.
    val style = if (slot == null) mapStyle(onFailed) else null
    // Children are stacked in order, so the credit, the status chip and the Follow button are
    // drawn over the map.
    Box(
        Modifier.fillMaxWidth().height(300.dp).clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        if (slot != null) {
            slot(Modifier.fillMaxSize())
        } else if (style != null) {
            // A new style string, for example after a theme change, throws away the old MapSurface
            // and builds a new one rather than restyling it.
            key(style) {
                TrackMap(
                    Modifier.fillMaxSize(),
                    style,
                    destination,
                    vehicle,
                    route,
                    following,
                    { following = false },
                    onFailed,
                )
            }
        }
        MapCredit(Modifier.align(Alignment.BottomStart))
        Surface(
            modifier = Modifier.align(Alignment.TopStart).padding(10.dp),
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
        ) {
            // No fix yet gives the waiting text, a stale fix gives its age, and anything else
            // counts as live.
            val label = when {
                vehicle.last == null -> "Waiting for the rider"
                vehicle.stale -> "Last seen " + formatAge(ageOf(vehicle.last!!.seenAt))
                else -> "Live"
            }
            // This local shadows the map style above; here it is only the text style.
            val style = MaterialTheme.typography.labelMedium
            // Green only in the same case where the label reads Live; waiting and stale both use
            // the muted colour.
            val color = if (!vehicle.stale && vehicle.last != null) {
                toneColor("green")
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
            Text(
                label,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                color = color,
                style = style,
            )
        }
        // With a slot nothing can set following to false, so there the button only appears while
        // the vehicle is stale.
        if (!following || (slot != null && vehicle.stale)) {
            FilledTonalButton(
                onClick = { following = true },
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 10.dp, bottom = 22.dp),
            ) { Text("Follow") }
        }
    }
}

/**
 * Lets the user place a pin on the map, optionally starting from their location.
 */
@Composable
fun PinPicker(
    pin: DeliveryItem?,
    config: GoodsConfig,
    myLocation: MyLocationState?,
    onUse: (DeliveryItem) -> Unit,
    onBack: () -> Unit,
    onFailed: () -> Unit,
    slot: @Composable ((Modifier) -> Unit)? = null,
) {
    // Starts on the given pin, so editing an existing pin can be confirmed at once; the map's
    // callback replaces it as the user moves the map.
    var picked by remember { mutableStateOf(pin) }
    // Starts on the given pin, else the office, else the country's centre.
    var centre by remember {
        // For example, no pin, an office without coordinates and region code "IN" give
        // DeliveryItem(22.6, 79.0) at zoom 4.0; any other unknown region gives null.
        mutableStateOf(
            pin?.let { it to 16.0 }
                ?: config.office.let { office ->
                    if (office.lat != null && office.lng != null) DeliveryItem(office.lat!!, office.lng!!) to 12.0 else null
                }
                ?: countryCenter(config.region.code),
        )
    }
    // Holds progress or error text for the location request; null hides the line.
    var gpsNote by remember { mutableStateOf<String?>(null) }
    var askingLocation by remember { mutableStateOf(false) }
    // As in LiveMapBox, the style is read only when no slot draws the map.
    val style = if (slot == null) mapStyle(onFailed) else null
    // The system back gesture is caught only in the built-in map mode; with a slot the Back button
    // is the only way out of this screen.
    if (slot == null) {
        NavigationBackHandler(
            state = rememberNavigationEventState(NavigationEventInfo.None),
            isBackEnabled = true,
            onBackCompleted = onBack,
        )
    }

    Column(Modifier.fillMaxSize()) {
        // Weight 1 lets the map take all the height the controls below leave free.
        Box(Modifier.fillMaxWidth().weight(1f).background(MaterialTheme.colorScheme.surfaceVariant)) {
            if (slot != null) {
                slot(Modifier.fillMaxSize())
            } else if (style != null) {
                key(style) {
                    // A null centre, from a region with no known centre, still passes zoom 16.0 as
                    // the second value.
                    TrackMap(
                        Modifier.fillMaxSize(),
                        style,
                        null,
                        null,
                        emptyList(),
                        false,
                        {},
                        onFailed,
                        true,
                        centre?.first,
                        centre?.second ?: 16.0,
                        { picked = it },
                    )
                }
            }
            // The pin never moves; the 44dp icon is raised by 20dp so its lower tip, not its
            // middle, sits near the map's centre.
            Icon(
                Icons.Filled.Place,
                "The pin",
                modifier = Modifier.align(Alignment.Center).size(44.dp).offset(y = (-20).dp),
                tint = Color(0xFFD93025),
            )
            MapCredit(Modifier.align(Alignment.BottomStart))
        }
        androidx.compose.foundation.layout.Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
        ) {
            Text("Move the map so the pin is on your door.", style = MaterialTheme.typography.titleMedium)
            if (gpsNote != null) Text(gpsNote!!, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            if (askingLocation) {
                // Allow hides the explanation and shows a progress note before observeLocation
                // answers; with a fix the map recentres at zoom 16 and the fix becomes the picked point.
                LocationWords(
                    onAllow = {
                        askingLocation = false
                        gpsNote = "Finding where you are…"
                        myLocation?.observeLocation { here ->
                            if (here != null) {
                                centre = here to 16.0
                                picked = here
                                gpsNote = null
                            } else {
                                // A null fix leaves the centre and the picked point as they were
                                // and only changes the note.
                                gpsNote = "We could not get your location. Move the map by hand, or go back and type the address."
                            }
                        }
                    },
                    onNo = { askingLocation = false },
                )
            } else if (myLocation?.isActive == true) {
                // Offered only when the location is active; a null myLocation hides the button.
                OutlinedButton(
                    onClick = { askingLocation = true },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Use my location") }
            }
            // Disabled until a point exists, which happens only when no pin was given and neither
            // the map nor the location request has supplied one yet.
            Button(
                onClick = { picked?.let { onUse(it) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = picked != null,
            ) { Text("Use this pin") }
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back") }
        }
    }
}

/** Explains the location ask and offers to allow it or skip it. */
@Composable
fun LocationWords(onAllow: () -> Unit, onNo: () -> Unit) {
    // The explanation is shown before the request is made, and nothing is asked for until the user
    // taps Allow.
    Text(
        "We use your location once, to put the pin on your address. You can move the pin, or skip this and type the address.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // Not now only closes the explanation; the caller keeps the Use my location button available
    // for another try.
    Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
        Button(onClick = onAllow) { Text("Allow") }
        TextButton(onClick = onNo) { Text("Not now") }
    }
}

/** The country's centre and a zoom that shows it whole. */
private fun countryCenter(country: String): Pair<DeliveryItem, Double>? = when (country.uppercase()) {
    "NP" -> DeliveryItem(28.39, 84.12) to 6.0
    "IN" -> DeliveryItem(22.6, 79.0) to 4.0
    else -> null
}

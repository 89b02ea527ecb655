/*
 * Three Compose screens cover the student's deliveries: the list, one delivery, and the form that
 * sets where it goes. Each screen injects GoodsViewModel through Koin and reads its state flows.
 * The single-shipment state holds one shipment at a time, so the two detail screens treat it as
 * theirs only when its id matches the one they were opened with. Until then they show the shared
 * Waiting view, which offers a retry. Navigation is left to the callers through the onBack and
 * open callbacks.
 */
package delivery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import app.goods.ui.DisposeCallback
import app.goods.ui.GoodsScreenLambdas
import app.goods.ui.ItemRow
import app.goods.ui.LiveMapBox
import app.goods.ui.PinPicker
import app.goods.ui.ReportMessageCoroutine
import app.goods.ui.ShipmentItemLambdaA
import app.goods.ui.ShipmentItemLambdaB
import app.goods.ui.StatusChip
import app.goods.ui.StatusCollector
import app.goods.ui.StepsLine
import app.goods.ui.SubmitAddressCoroutine
import app.goods.ui.codLabel
import com.selvario.goods.AddressInput
import com.selvario.goods.GoodsConfig
import com.selvario.goods.GoodsViewModel
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import tracking.map.rememberMyLocation

// The student's deliveries: the list, one delivery, and where to send it.

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DeliveryPage(title: String, onBack: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    // Hands the Scaffold's inner padding to content; every caller applies it with
    // Modifier.padding(pad), so nothing slides under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
        content = content,
    )
}

@Composable
private fun Waiting(error: String?, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // A null error shows the spinner. Callers pass null while a load is running, so an old
        // error hides behind the spinner during a retry.
        if (error == null) {
            CircularProgressIndicator()
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(error, color = MaterialTheme.colorScheme.error)
                OutlinedButton(onClick = onRetry, content = GoodsScreenLambdas.tryAgain)
            }
        }
    }
}

/** My deliveries: those on the way, then those delivered. */
@Composable
fun myDeliveriesScreen(onBack: () -> Unit, onOpenOne: (String) -> Unit, onOpenAddress: (String) -> Unit) {
    val store: GoodsViewModel = koinInject()
    val state by store.shipments.collectAsState()
    // Keyed on Unit, so it loads once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { store.loadShipments() }
    DeliveryPage("My deliveries", onBack) { pad ->
        val list = state.data
        if (list == null) {
            // With loading true and error "offline", takeIf yields null and the spinner shows.
            // Once loading is false, the error and the retry button show.
            Box(Modifier.padding(pad)) { Waiting(state.error.takeIf { !state.loading }) { store.loadShipments() } }
            return@DeliveryPage
        }
        if (list.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                Text("Nothing is on its way to you.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            return@DeliveryPage
        }
        // Each group keeps the order the list came in, and every shipment lands in exactly one of
        // the two groups.
        val open = list.filter { !it.delivered }
        val done = list.filter { it.delivered }
        val onTheWay = ShipmentItemLambdaA(open, "Add address", { onOpenOne(it.id) }, { onOpenAddress(it.id) })
        // Delivered rows get an empty label where the on-the-way rows get "Add address".
        val delivered = ShipmentItemLambdaB(done, "", { onOpenOne(it.id) }, { onOpenAddress(it.id) })
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (open.isNotEmpty()) {
                item { GoodsScreenLambdas.onTheWay(this) }
                // Keys are shipment ids, shared by both sections of one LazyColumn. A list holding
                // the same id twice would give a duplicate key.
                items(open.size, key = { open[it].id }) { onTheWay.drawItem(this, it) }
            }
            if (done.isNotEmpty()) {
                item { GoodsScreenLambdas.delivered(this) }
                items(done.size, key = { done[it].id }) { delivered.drawItem(this, it) }
            }
        }
    }
}

/** One delivery: status, the rider on the map, the steps, the address, and what the student can say. */
@Composable
fun DeliveryScreen(id: String, onBack: () -> Unit, onAddress: (String) -> Unit) {
    val store: GoodsViewModel = koinInject()
    val state by store.shipment.collectAsState()
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Kept as a MutableState holder, not a delegated var, because the holder itself is handed to
    // ReportMessageCoroutine. Its value is read back below.
    val reply = remember { mutableStateOf("") }
    var asking by remember { mutableStateOf(false) }
    var reporting by remember { mutableStateOf(false) }
    var problem by remember { mutableStateOf("") }
    var note by remember { mutableStateOf<String?>(null) }
    var mapFailed by remember { mutableStateOf(false) }
    // One coroutine, so the config load finishes before the shipment load starts. Both run again
    // when id changes.
    LaunchedEffect(id) {
        store.loadConfig()
        store.loadShipment(id)
    }
    // Follows the delivery live; the connection's state reaches the store through StatusCollector.
    LaunchedEffect(id) { store.watchShipment(id).collect(StatusCollector(store)) }
    val connection by store.connection.collectAsState()
    // Runs when id changes or the screen leaves composition. What it undoes is up to
    // DisposeCallback.
    DisposableEffect(id) { DisposeCallback(store, id) }
    DeliveryPage("Your delivery", onBack) { pad ->
        val shipment = state.data?.takeIf { it.id == id }
        if (shipment == null) {
            Box(Modifier.padding(pad)) { Waiting(state.error.takeIf { !state.loading }) { store.loadShipment(id) } }
            return@DeliveryPage
        }
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(shipment.title.ifBlank { "Your goods" }, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                StatusChip(shipment.status)
            }
            // The connection is a pair whose first value is the state. Any state other than
            // "connected" shows the pair's two texts, title then detail.
            connection?.takeIf { it.first != "connected" }?.let { (title, detail) ->
                Text("$title $detail", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
            // Worked out from the current time at each recomposition. A null vehicle hides the
            // map.
            val vehicle = shipment.vehicle(System.currentTimeMillis())
            // A map failure sets mapFailed, which is remembered for this composition, so the map
            // stays off for the rest of the visit.
            if (vehicle != null && !shipment.delivered && !mapFailed) {
                LiveMapBox(shipment.pin, vehicle, emptyList(), onFailed = { mapFailed = true })
            }
            StepsLine(shipment.steps)
            shipment.items.forEach { ItemRow(it) }
            // Shown only when codLabel returns text for the amount, currency and collect choice.
            shipment.cod?.let { cod -> codLabel(cod, shipment.currency, shipment.collect)?.let { Text(it) } }
            when {
                // A missing address wins over everything else. A delivered shipment that has an
                // address gets neither branch.
                shipment.needsAddress -> Button(onClick = { onAddress(id) }, content = GoodsScreenLambdas.addAddress)
                !shipment.delivered -> {
                    Text(
                        if (shipment.collect) "You collect it at the office." else shipment.address.orEmpty(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    TextButton(onClick = { onAddress(id) }, content = GoodsScreenLambdas.change)
                }
            }
            shipment.trackingUrl?.takeIf { it.isNotBlank() }?.let { url ->
                OutlinedButton(onClick = { runCatching { uriHandler.openUri(url) } }, content = GoodsScreenLambdas.trackOnCourierSite)
            }
            // Confirming receipt is offered only for undelivered shipments that already have an
            // address.
            if (!shipment.delivered && !shipment.needsAddress) {
                Button(onClick = { asking = true }, Modifier.fillMaxWidth(), content = GoodsScreenLambdas.iGotIt)
            }
            OutlinedButton(onClick = { reporting = true }, Modifier.fillMaxWidth(), content = GoodsScreenLambdas.problem)
            // A reply received in this visit takes the place of the one stored on the shipment.
            // When both are blank, nothing shows.
            val said = reply.value.ifBlank { shipment.reply.orEmpty() }
            if (said.isNotBlank()) Text(said, color = MaterialTheme.colorScheme.primary)
            // Shows whatever confirmReceived returned. A null result leaves this line empty.
            note?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
    // The dialog closes before the call starts, so the confirm button cannot start a second call
    // from the same dialog.
    if (asking) {
        AlertDialog(
            onDismissRequest = { asking = false },
            title = { Text("Did the goods reach you?") },
            confirmButton = {
                TextButton(onClick = {
                    asking = false
                    scope.launch { note = store.confirmReceived(id) }
                }, content = GoodsScreenLambdas.yesIGotIt)
            },
            dismissButton = { TextButton(onClick = { asking = false }, content = GoodsScreenLambdas.notYet) },
        )
    }
    // The text is copied and the field cleared before launching. The coroutine sends what was
    // typed, and the next report starts empty. Send stays disabled while the text is blank.
    if (reporting) {
        AlertDialog(
            onDismissRequest = { reporting = false },
            title = { Text("What went wrong?") },
            text = {
                OutlinedTextField(
                    value = problem,
                    onValueChange = { problem = it },
                    placeholder = GoodsScreenLambdas.wrongBookDamaged,
                    minLines = 3,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        reporting = false
                        val text = problem
                        problem = ""
                        scope.launch { ReportMessageCoroutine(store, id, text, reply).invoke(this) }
                    },
                    enabled = problem.isNotBlank(),
                    content = GoodsScreenLambdas.sendToOffice,
                )
            },
            dismissButton = { TextButton(onClick = { reporting = false }, content = GoodsScreenLambdas.cancel) },
        )
    }
}

/** Where to send shipment [id]: to an address (with a pin when the map can show one) or collect it. */
@Composable
fun DeliveryAddressScreen(id: String, onBack: () -> Unit) {
    val store: GoodsViewModel = koinInject()
    val state by store.shipment.collectAsState()
    val config by store.config.collectAsState()
    val scope = rememberCoroutineScope()
    val myLocation = rememberMyLocation()
    val shipment = state.data?.takeIf { it.id == id }
    // Keyed on the shipment's id: the fields start empty (collect false) while nothing is loaded.
    // When the shipment arrives, the key changes from null to its id and the fields are filled
    // from it. Later edits survive recomposition.
    var collect by remember(shipment?.id) { mutableStateOf(shipment?.collect ?: false) }
    val address = remember(shipment?.id) { mutableStateOf(shipment?.address.orEmpty()) }
    var phone by remember(shipment?.id) { mutableStateOf(shipment?.phone.orEmpty()) }
    var pin by remember(shipment?.id) { mutableStateOf(shipment?.pin) }
    var picking by remember { mutableStateOf(false) }
    // A holder rather than a delegated var, because SubmitAddressCoroutine receives it, as it
    // receives the address holder.
    val checking = remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on the shipment missing too: the delivery page that opened this one forgets it when it goes.
    LaunchedEffect(id, shipment == null) {
        // Config loads on each entry. The shipment loads only when the store does not already hold
        // this id.
        store.loadConfig()
        if (shipment == null) store.loadShipment(id)
    }
    // The picker replaces the whole screen until it closes. Only onUse changes the pin; leaving or
    // a map failure keep the old one.
    if (picking) {
        // Falls back to a default GoodsConfig while the real one has not loaded.
        PinPicker(
            pin = pin,
            config = config ?: GoodsConfig(),
            myLocation = myLocation,
            onUse = {
                pin = it
                picking = false
            },
            onBack = { picking = false },
            onFailed = { picking = false },
        )
        return
    }
    DeliveryPage("Where to send it", onBack) { pad ->
        if (shipment == null) {
            Box(Modifier.padding(pad)) { Waiting(state.error.takeIf { !state.loading }) { store.loadShipment(id) } }
            return@DeliveryPage
        }
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = !collect, onClick = { collect = false }, label = GoodsScreenLambdas.deliverToMe)
                // The collect option hides only when the loaded config says canCollect is false.
                // While config is null, it shows.
                if (config?.canCollect != false) {
                    FilterChip(selected = collect, onClick = { collect = true }, label = GoodsScreenLambdas.iWillCollectIt)
                }
            }
            if (collect) {
                val office = config?.office
                // Office name and address, with blanks dropped, joined as "name, address". When
                // both are missing or blank, the fallback sentence shows.
                Text(listOfNotNull(office?.name, office?.address).filter { it.isNotBlank() }.joinToString(", ")
                    .ifBlank { "Collect it at the office." })
            } else {
                OutlinedTextField(
                    value = address.value,
                    onValueChange = { address.value = it },
                    label = { Text("Address") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = {
                            checking.value = true
                            error = null
                            val input = AddressInput(false, address.value, phone, pin)
                            scope.launch {
                                // The check always sends collect false with the typed address,
                                // phone and current pin. The lambda sets the message shown below
                                // when the coroutine reports the address unfound.
                                SubmitAddressCoroutine(store, address.value, input, { error = "We could not find this address. Add the area and the city." }, checking, address).invoke(this)
                            }
                        },
                        enabled = address.value.isNotBlank() && !checking.value,
                    ) { Text("Check address") }
                    // One button toggles: "Put a pin" opens the picker when there is none, and the
                    // other removes the pin that is there.
                    if (pin == null) {
                        OutlinedButton(onClick = { picking = true }) { Text("Put a pin") }
                    } else {
                        OutlinedButton(onClick = { pin = null }, content = GoodsScreenLambdas.removePin)
                    }
                }
            }
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                label = { Text("Phone") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    saving = true
                    error = null
                    scope.launch {
                        // When collecting, the typed address and pin stay on screen but are sent
                        // as "" and null. A null result means the save worked.
                        val failed = store.saveAddress(id, AddressInput(collect, if (collect) "" else address.value, phone, if (collect) null else pin))
                        // Cleared before leaving, so a failed save shows its message with the
                        // button enabled again.
                        saving = false
                        if (failed == null) onBack() else error = failed
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving && phone.isNotBlank() && (collect || address.value.isNotBlank()),
            ) { Text(if (saving) "Saving…" else "Save") }
        }
    }
}

package com.selvario.goods

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import connection.ConnectionStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** A list or item load: what is known, whether it runs, and the last error. */
data class GoodsState<T>(val data: T? = null, val loading: Boolean = false, val error: String? = null)

/**
 * The deliveries store (one for the app): my shipments, the open one, the delivery settings, and
 * the address, received and problem calls.
 */
class GoodsViewModel(
    private val api: GoodsApi,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    private val _shipments = MutableStateFlow(GoodsState<List<Shipment>>())
    private val _shipment = MutableStateFlow(GoodsState<Shipment>())
    private val _config = MutableStateFlow<GoodsConfig?>(null)
    private val _connection = MutableStateFlow<Pair<String, String>?>(null)

    /** The shipment last asked for by [loadShipment]; only its answer is kept. */
    @Volatile
    private var shipmentId: String? = null

    val shipments: StateFlow<GoodsState<List<Shipment>>> = _shipments.asStateFlow()
    val shipment: StateFlow<GoodsState<Shipment>> = _shipment.asStateFlow()
    val config: StateFlow<GoodsConfig?> = _config.asStateFlow()

    /** The last connection word (title to detail); "connected" once back. */
    val connection: StateFlow<Pair<String, String>?> = _connection.asStateFlow()

    fun loadShipments() {
        _shipments.update { it.copy(loading = true, error = null) }
        scope.launch {
            when (val result = api.shipments()) {
                is EnrollResult.Success -> _shipments.value = GoodsState(result.data?.items.orEmpty())
                is EnrollResult.Error -> _shipments.update { it.copy(loading = false, error = result.message) }
            }
        }
    }

    /** Loads one shipment; an earlier copy of the same one stays shown while it loads. */
    fun loadShipment(id: String) {
        shipmentId = id
        _shipment.update { if (it.data?.id == id) it.copy(loading = true, error = null) else GoodsState(loading = true) }
        scope.launch {
            val result = api.shipment(id)
            _shipment.update { current ->
                if (shipmentId != id) return@update current
                when (result) {
                    is EnrollResult.Success -> GoodsState(result.data)
                    is EnrollResult.Error -> current.copy(loading = false, error = result.message)
                }
            }
        }
    }

    fun loadConfig() {
        if (_config.value != null) return
        scope.launch { (api.config() as? EnrollResult.Success)?.data?.let { _config.value = it } }
    }

    /** The server's tidy form of a typed address, or null when it cannot place it. */
    suspend fun lookupAddress(text: String, input: AddressInput): String? =
        (api.lookup(AddressLookup(text, input.pin)) as? EnrollResult.Success)?.data?.address

    /** Saves where the shipment goes; gives the error message, or null when saved. */
    suspend fun saveAddress(id: String, input: AddressInput): String? = when (val result = api.saveAddress(id, input)) {
        is EnrollResult.Success -> {
            result.data?.let(::keep)
            null
        }
        is EnrollResult.Error -> result.message ?: "Could not save the address"
    }

    /** Tells the office the goods arrived; gives the error message, or null. */
    suspend fun confirmReceived(id: String): String? = when (val result = api.received(id)) {
        is EnrollResult.Success -> {
            result.data?.let(::keep)
            null
        }
        is EnrollResult.Error -> result.message ?: "Could not tell the office"
    }

    /** Reports a problem with shipment [id]; the office's reply, or null when it could not be sent. */
    suspend fun fetchReply(id: String, message: String): String? =
        (api.problem(id, message) as? EnrollResult.Success)?.data?.reply

    /** The office's last reply on shipment [id] ("" when none). */
    suspend fun fetchText(id: String): String =
        (api.shipment(id) as? EnrollResult.Success)?.data?.reply.orEmpty()

    /**
     * Follows shipment [id] while collected: reloads it every [everyMs] and says whether the
     * server answered (Connected) or not (Problem "Connecting…", tried again on the next round).
     */
    fun watchShipment(id: String, everyMs: Long = 5_000): Flow<ConnectionStatus> = flow {
        while (true) {
            delay(everyMs)
            when (val result = api.shipment(id)) {
                is EnrollResult.Success -> {
                    result.data?.let(::keep)
                    emit(ConnectionStatus.Connected)
                }
                is EnrollResult.Error -> if (result.code == 0) {
                    emit(ConnectionStatus.Problem("Connecting…", result.message ?: "The server does not answer."))
                }
            }
        }
    }

    fun showConnectionStatus(title: String, detail: String) {
        _connection.value = title to detail
    }

    /** A screen showing shipment [id] went away: the open one is forgotten. */
    fun onDispose(id: String) {
        _shipment.update { if (it.data?.id == id) GoodsState() else it }
    }

    private fun keep(updated: Shipment) {
        _shipment.update { if (it.data?.id == updated.id || it.data == null) GoodsState(updated) else it }
        _shipments.update { state ->
            state.copy(data = state.data?.map { if (it.id == updated.id) updated else it })
        }
    }
}

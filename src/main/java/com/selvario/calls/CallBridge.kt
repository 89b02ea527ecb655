package com.selvario.calls

import com.selvario.models.ErrorDataResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import network.primaryClientQualifier
import org.koin.mp.KoinPlatform

/**
 * Where the calls area finds its parts: App() sets the factories and the signaling once the user
 * is in; the call screens ask for them here. Each factory runs once, on first use.
 */
object CallBridge {
    private var managerFactory: () -> CallManager = { NoCallManager }
    private var registryFactory: (() -> CallsRegistry)? = null
    private var manager: CallManager? = null
    private var registry: CallsRegistry? = null
    private var signalingRef: CallSignaling? = null

    fun setCallManagerFactory(factory: () -> CallManager) {
        managerFactory = factory
    }

    fun setRegistryFactory(factory: () -> CallsRegistry) {
        registryFactory = factory
    }

    fun setSignaling(signaling: CallSignaling) {
        signalingRef = signaling
    }

    @Synchronized
    fun callManager(): CallManager = manager ?: managerFactory().also { manager = it }

    /** The call log; a registry on the app's client when App() has not set a factory. */
    @Synchronized
    fun registry(): CallsRegistry =
        registry ?: (registryFactory?.invoke() ?: createCallsRegistry()).also { registry = it }

    fun signaling(): CallSignaling = signalingRef ?: createCallSignaling().also { signalingRef = it }
}

/**
 * The calls' talk with the institute's server, through the app's client (taken from Koin on first
 * use, so it can be made before the user is in).
 */
class CallSignaling(private val clientOf: () -> HttpClient) {
    private val client by lazy { clientOf() }

    /** The call log, newest first; [flaggedOnly] keeps the flagged calls. */
    suspend fun history(flaggedOnly: Boolean): Result<List<CallView>> {
        val response = call { client.get("api/calls") { if (flaggedOnly) parameter("flagged", true) } }
            ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<CallLogPage>().calls)
    }

    suspend fun setFlagged(id: String, flagged: Boolean): Result<CallView> {
        val response = call {
            client.post("api/calls/$id/flag") {
                contentType(ContentType.Application.Json)
                setBody(CallFlagBody(flagged))
            }
        } ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<CallView>())
    }

    private suspend fun call(block: suspend () -> HttpResponse): HttpResponse? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    private suspend fun errorText(response: HttpResponse): String =
        runCatching { response.body<ErrorDataResponse>() }.getOrNull()?.message
            ?: response.status.description

    private companion object {
        const val NO_CONNECTION = "Could not reach the server. Check your connection."
    }
}

/**
 * The call log the history screen shows: the calls kept from the last load, and whether that load
 * reached the server.
 */
class CallsRegistry(private val signaling: () -> CallSignaling) {
    private val callsFlow = MutableStateFlow<List<CallView>>(emptyList())
    private val loadedFlow = MutableStateFlow(false)
    private val offlineFlow = MutableStateFlow(false)

    val calls: StateFlow<List<CallView>> = callsFlow.asStateFlow()
    val loaded: StateFlow<Boolean> = loadedFlow.asStateFlow()

    /** True when the last load could not reach the server; the calls shown are the kept ones. */
    val offline: StateFlow<Boolean> = offlineFlow.asStateFlow()

    /** Loads the log; null when it loaded, else the error to show. */
    suspend fun refresh(flaggedOnly: Boolean = false): String? {
        val result = signaling().history(flaggedOnly)
        loadedFlow.value = true
        result.onSuccess {
            callsFlow.value = it
            offlineFlow.value = false
        }
        result.onFailure { offlineFlow.value = true }
        return result.exceptionOrNull()?.message
    }

    /** Flags or unflags [call]; null when it went through. */
    suspend fun setFlagged(call: CallView, flagged: Boolean): String? {
        val result = signaling().setFlagged(call.id, flagged)
        result.onSuccess { changed -> callsFlow.update { list -> list.map { if (it.id == changed.id) changed else it } } }
        return result.exceptionOrNull()?.message
    }
}

/** The desktop call controller (one for the app): rings and raises the window when WebRTC is here. */
fun createCallManager(): CallManager = getController()

fun createCallSignaling(): CallSignaling =
    CallSignaling { KoinPlatform.getKoin().get<HttpClient>(primaryClientQualifier()) }

fun createCallsRegistry(): CallsRegistry = CallsRegistry { CallBridge.signaling() }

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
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

    /** The live calls of the signed-in user (one for the app). */
    val liveCalls: LiveCalls by lazy { createLiveCalls() }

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

    /** The user's live calls: ringing, in progress, or just ended. */
    suspend fun live(): Result<List<LiveCall>> {
        val response = call { client.get("api/calls/live") } ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<LiveCallPage>().calls)
    }

    /** Answers, declines or hangs up ([action]) the live call [id], or sets its mute ([muted]). */
    suspend fun act(id: String, action: String, muted: Boolean? = null): Result<LiveCall> {
        val response = call {
            client.post("api/calls/$id/$action") {
                contentType(ContentType.Application.Json)
                setBody(CallMuteBody(muted))
            }
        } ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<LiveCall>())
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

/**
 * The user's live calls, read from signaling every [pollMillis] while [run] runs. The manager
 * rings for an incoming call and plays the ringback for an outgoing one until it leaves ringing.
 */
class LiveCalls(private val signaling: () -> CallSignaling, private val manager: () -> CallManager) {
    private val callsFlow = MutableStateFlow<List<LiveCall>>(emptyList())
    private val dismissed = mutableSetOf<String>()
    private val toned = mutableSetOf<String>()

    /** The calls to show: the ended ones stay until they are dismissed. */
    val calls: StateFlow<List<LiveCall>> = callsFlow.asStateFlow()

    var error by mutableStateOf<String?>(null)
        private set

    suspend fun run(pollMillis: Long = 1_000L) {
        while (true) {
            refresh()
            delay(pollMillis)
        }
    }

    suspend fun refresh() {
        val result = signaling().live()
        // Signed out or offline: no live calls.
        apply(result.getOrDefault(emptyList()))
    }

    suspend fun answer(id: String) = act(id, "answer")

    suspend fun decline(id: String) = act(id, "decline")

    suspend fun hangUp(id: String) = act(id, "hangup")

    suspend fun setMuted(id: String, muted: Boolean) = act(id, "mute", muted)

    /** Closes an ended call's screen. */
    @Synchronized
    fun dismiss(id: String) {
        dismissed += id
        callsFlow.update { list -> list.filter { it.call.id != id } }
    }

    private suspend fun act(id: String, action: String, muted: Boolean? = null) {
        val result = signaling().act(id, action, muted)
        error = result.exceptionOrNull()?.message
        result.onSuccess { changed -> apply(callsFlow.value.map { if (it.call.id == id) changed else it }) }
    }

    @Synchronized
    private fun apply(live: List<LiveCall>) {
        val shown = live.filter { it.call.id !in dismissed }
        for (c in shown) {
            val ringing = c.phase == CallPhase.RINGING || c.phase == CallPhase.DIALING
            if (ringing && toned.add(c.call.id)) {
                if (c.call.direction == CallDirection.INCOMING) manager().startRinging(c.call) else manager().startRingback(c.call)
            } else if (!ringing && toned.remove(c.call.id)) {
                manager().endCall(c.call.id)
            }
        }
        // A call gone from the server ends its tone, too.
        (toned - shown.map { it.call.id }.toSet()).forEach {
            toned -= it
            manager().endCall(it)
        }
        callsFlow.value = shown
    }
}

/** The desktop call controller (one for the app): rings and raises the window when WebRTC is here. */
fun createCallManager(): CallManager = getController()

fun createCallSignaling(): CallSignaling =
    CallSignaling { KoinPlatform.getKoin().get<HttpClient>(primaryClientQualifier()) }

fun createLiveCalls(): LiveCalls = LiveCalls({ CallBridge.signaling() }, { CallBridge.callManager() })

fun createCallsRegistry(): CallsRegistry = CallsRegistry { CallBridge.signaling() }

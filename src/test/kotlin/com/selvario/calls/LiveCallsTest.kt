/*
 * Plays out two calls between the accounts 9800000002 and 9800000001 through BackendStub's call
 * signaling: one rung, answered, muted and hung up, and one declined. Each side has its own
 * LiveCalls with a Tones recorder as its controller, so the test can read what each side asked to
 * ring or end. After each action on one side, the test calls refresh on the other side before
 * reading that side's state.
 */
package com.selvario.calls

import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import network.AuthApi
import network.apiJson
import network.createPrimaryClient
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A call between two accounts through the stand-in's signaling: ring, answer, mute, hang up; and a declined one. */
class LiveCallsTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var koin: KoinApplication
    private val clients = mutableListOf<HttpClient>()

    /** Records what the calls asked the controller for. */
    private class Tones : CallManager {
        val log = mutableListOf<String>()
        override val isEnabled = true
        override suspend fun hasMicrophone() = false
        override fun getStateFlow() = MutableSharedFlow<CallState>()
        override val ringState = MutableStateFlow(RingState(AudioRoute.DEFAULT, listOf(AudioRoute.DEFAULT)))
        override fun startRinging(call: CallView) { log += "ring ${call.id}" }
        override fun startRingback(call: CallView) { log += "ringback ${call.id}" }
        override fun endCall(id: String) { log += "end $id" }
        override fun hangUp(id: String, reason: String) {}
        override fun cancelCall(id: String) {}
        override fun setAudioRoute(route: AudioRoute) {}
    }

    @BeforeEach
    fun start() {
        FileStorage.init("live-calls-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        koin = koinApplication { modules(networkModule) }
    }

    @AfterEach
    fun stop() {
        clients.forEach { it.close() }
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `a call rings, is answered, muted and hung up, and a declined one ends for both`() = runBlocking {
        val base = "http://127.0.0.1:${stub.port}/"
        val auth = koin.koin.get<AuthApi>()
        val session = koin.koin.get<UserSession>()
        auth.login("9800000002", null, "ram#teach1")
        // The session is shared, so the second login below replaces its token. The caller's client
        // keeps this token in a fixed Authorization header.
        val ramToken = session.token!!
        val ram = HttpClient(OkHttp) {
            // Non-2xx answers come back as responses instead of exceptions, so ring can return the
            // status code.
            expectSuccess = false
            install(ContentNegotiation) { json(apiJson) }
            defaultRequest {
                url(base)
                header(HttpHeaders.Authorization, "Bearer $ramToken")
            }
        }.also { clients += it }
        auth.login("9800000001", null, "asha@1234")
        // This client follows the session, which now holds the second account's token.
        val asha = createPrimaryClient(session, base).also { clients += it }
        val ashaTones = Tones()
        val ramTones = Tones()
        val ashaCalls = LiveCalls({ CallSignaling { asha } }, { ashaTones })
        val ramCalls = LiveCalls({ CallSignaling { ram } }, { ramTones })
        // Rings the account 9800000001 in the conversation c-office-1001 from the caller's client
        // and returns the status code as text.
        suspend fun ring(): String = ram.post("api/calls/ring") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("to" to "9800000001", "conversationId" to "c-office-1001"))
        }.status.value.toString()

        assertEquals("200", ring())
        ashaCalls.refresh()
        ramCalls.refresh()
        val incoming = ashaCalls.calls.value.single()
        assertEquals(CallPhase.RINGING, incoming.phase)
        assertEquals(CallDirection.INCOMING, incoming.call.direction)
        assertEquals("Ram Karki", incoming.call.contact.name)
        // The callee's controller was asked to ring and the caller's to play ringback, once each.
        assertEquals(listOf("ring ${incoming.call.id}"), ashaTones.log)
        assertEquals(listOf("ringback ${incoming.call.id}"), ramTones.log)

        ashaCalls.answer(incoming.call.id)
        ramCalls.refresh()
        assertEquals(CallPhase.ACTIVE, ashaCalls.calls.value.single().phase)
        assertEquals(CallPhase.ACTIVE, ramCalls.calls.value.single().phase)
        // Answering ends the caller's ringback, which shows as the last line of its log.
        assertEquals("end ${incoming.call.id}", ramTones.log.last())
        ashaCalls.setMuted(incoming.call.id, true)
        ramCalls.refresh()
        // Muting on the callee's side shows as remoteMuted on the caller's side after its refresh.
        assertTrue(ramCalls.calls.value.single().remoteMuted)

        ramCalls.hangUp(incoming.call.id)
        ashaCalls.refresh()
        val ended = ashaCalls.calls.value.single()
        assertEquals(CallPhase.ENDED, ended.phase)
        // A plain hang-up carries no end message, unlike the declined call below.
        assertEquals(null, ended.info().endMessage)
        ashaCalls.dismiss(incoming.call.id)
        // dismiss drops the ended call from the local list only.
        assertTrue(ashaCalls.calls.value.isEmpty())

        // The second call is declined: the caller sees why, and both logs keep it as missed.
        assertEquals("200", ring())
        ashaCalls.refresh()
        val second = ashaCalls.calls.value.single()
        ashaCalls.decline(second.call.id)
        ramCalls.refresh()
        // The caller never dismissed the first call, so the second one is picked out by its id.
        val declined = ramCalls.calls.value.first { it.call.id == second.call.id }
        assertEquals("Call declined", declined.info().endMessage)
        val log = CallsRegistry { CallSignaling { asha } }
        assertEquals(null, log.refresh())
        // The log lists the newest call first: the declined call, then the answered one.
        assertEquals(listOf(second.call.id, incoming.call.id), log.calls.value.take(2).map { it.id })
        assertTrue(log.calls.value[0].missed)
        assertEquals(CallDirection.INCOMING, log.calls.value[0].direction)
    }
}

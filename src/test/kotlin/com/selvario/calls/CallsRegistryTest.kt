/*
 * Serves the call endpoints from callsRoutes on a Netty server of their own, over BackendStub's
 * data. It signs in through networkModule against the stub and checks that CallsRegistry lists,
 * filters and flags calls. The registry reaches the calls server through a client that
 * createPrimaryClient builds with the signed-in UserSession. Here refresh and setFlagged return
 * null when they succeed.
 */
package com.selvario.calls

import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import network.AuthApi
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
import stubs.callsRoutes
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The call log against the stand-in's call endpoints, started in-process. */
class CallsRegistryTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var callsServer: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>
    private lateinit var koin: KoinApplication
    private lateinit var client: HttpClient

    @BeforeEach
    fun start() {
        FileStorage.init("calls-test", dir)
        // Port 0 lets the system pick a free port, and the selvario.api.url property is pointed at
        // it before the Koin application with networkModule is made.
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        // The calls server is built over stub.data, the same data the stub answers from, on its
        // own port 0.
        callsServer = embeddedServer(Netty, port = 0, host = "127.0.0.1") {
            routing { callsRoutes(stub.data) }
        }.start(wait = false)
        koin = koinApplication { modules(networkModule) }
    }

    @AfterEach
    fun stop() {
        client.close()
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        // The server stops with a 100 ms grace period and a 1 s timeout. Clearing the property
        // afterwards keeps later tests from pointing at this stopped stub.
        callsServer.stop(100, 1000)
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `lists the user's calls, filters and flags them`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val session = koin.koin.get<UserSession>()
        // This is the port actually bound for the port-0 request.
        val port = callsServer.engine.resolvedConnectors().first().port
        client = createPrimaryClient(session, "http://127.0.0.1:$port")
        // Each CallSignaling gets its client from the lambda, here the client bound to the calls
        // server.
        val registry = CallsRegistry { CallSignaling { client } }

        assertEquals(null, registry.refresh())
        assertTrue(registry.loaded.value)
        assertFalse(registry.offline.value)
        val calls = registry.calls.value
        // Newest first, each seen from her side.
        assertEquals(listOf("call-1", "call-2", "call-3"), calls.map { it.id })
        assertEquals("Study Hub Office", calls[0].contact.name)
        assertTrue(calls[0].contact.isOffice)
        assertEquals(CallDirection.OUTGOING, calls[0].direction)
        assertTrue(calls[1].missed)
        assertEquals("whatsapp", calls[2].app)

        assertEquals(null, registry.refresh(flaggedOnly = true))
        assertEquals(listOf("call-3"), registry.calls.value.map { it.id })

        assertEquals(null, registry.setFlagged(registry.calls.value.single(), false))
        assertFalse(registry.calls.value.single().isFlagged)
        assertEquals(null, registry.refresh(flaggedOnly = true))
        assertTrue(registry.calls.value.isEmpty())
    }
}

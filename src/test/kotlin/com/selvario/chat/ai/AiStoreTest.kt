/*
 * Runs AiStore against a real HTTP path: each test starts BackendStub on a free port for login,
 * serves the assistant routes from a second embedded Netty server over the stub's data, and builds
 * a primary client aimed at that second server. Login goes through AuthApi from the Koin network
 * module, and the resulting UserSession is handed to createPrimaryClient. Asking, editing and
 * resending complete asynchronously, so every check waits on the items flow under a timeout. The
 * second test stops and restarts the assistant server on the same port to make one question fail
 * and then succeed.
 */
package com.selvario.chat.ai

import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.routing.routing
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
import stubs.aiRoutes
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The assistant's store against the stand-in's assistant endpoints, started in-process. */
class AiStoreTest {

    /**
     * JUnit supplies a fresh folder per test, so FileStorage state never carries over from one
     * test to the next.
     */
    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var aiServer: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>
    private lateinit var koin: KoinApplication
    /**
     * Assigned inside each test, not in start(); stop() closes it unconditionally, so a test that
     * ends before assigning it fails in teardown with an uninitialised-property error.
     */
    private lateinit var client: HttpClient

    @BeforeEach
    fun start() {
        FileStorage.init("ai-test", dir)
        stub = BackendStub.start(0)
        // Port 0 lets the OS choose a free port; the chosen one comes back through stub.port and
        // is published as this property, which stop() clears again.
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        // Runs on its own port with wait = false, so start() returns as soon as the server is
        // listening.
        aiServer = embeddedServer(Netty, port = 0, host = "127.0.0.1") {
            routing { aiRoutes(stub.data) }
        }.start(wait = false)
        koin = koinApplication { modules(networkModule) }
    }

    @AfterEach
    fun stop() {
        client.close()
        // The primary client registered in Koin is closed separately from the test's own client
        // before Koin itself is closed.
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        // Ktor's stop takes a grace period and then a hard timeout, both in milliseconds.
        aiServer.stop(100, 1000)
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `asks, edits a question and starts over`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val session = koin.koin.get<UserSession>()
        // The real port is known only after binding to port 0, so it is read back from the
        // engine's resolved connectors.
        val port = aiServer.engine.resolvedConnectors().first().port
        client = createPrimaryClient(session, "http://127.0.0.1:$port")
        val store = AiStore(client)

        // For a user with no stored conversation, load() returns null and the list stays empty.
        assertEquals(null, store.load())
        assertTrue(store.items.value.isEmpty())

        store.ask("How do I pay the second fee instalment?")
        // Size 2 means both the question and its answer have arrived; waiting only for size 1
        // would see the question alone.
        val answered = withTimeout(10_000) { store.items.first { it.size == 2 } }
        assertEquals("user", answered[0].question.role)
        assertTrue(answered[1].question.text.startsWith("Fees are paid in two instalments"))
        // The answer carries the id of its question.
        assertEquals(answered[0].question.id, answered[1].question.id)

        store.ask("Tell me a joke")
        // The second exchange takes indices 2 and 3, so the fallback answer to an unmatched
        // question sits at index 3.
        val fallback = withTimeout(10_000) { store.items.first { it.size == 4 } }
        assertTrue(fallback[3].question.text.startsWith("I could not find that"))

        // Editing the first question drops what came after it and answers again.
        store.editMessage(answered[0].question.id, "Where do I download the notes?")
        // The text check is needed as well as the size, so the wait ends only on a list built from
        // the edited question.
        val edited = withTimeout(10_000) { store.items.first { it.size == 2 && it[0].question.text.startsWith("Where") } }
        assertTrue(edited[1].question.text.startsWith("Open the course"))

        assertTrue(store.startNewChat())
        assertTrue(store.items.value.isEmpty())
    }

    @Test
    fun `a question that failed is asked again with a tap`() {
        // Each suspending step gets its own runBlocking, leaving ask and the ResendAction call to
        // run on the test thread between them.
        val port = runBlocking { aiServer.engine.resolvedConnectors().first().port }
        val store = runBlocking {
            koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
            client = createPrimaryClient(koin.koin.get<UserSession>(), "http://127.0.0.1:$port")
            AiStore(client).also { assertEquals(null, it.load()) }
        }
        // The assistant is down while the question goes, and up again for the resend.
        aiServer.stop(100, 1000)
        store.ask("How do I pay the second fee instalment?")
        // The longer timeout allows for the failed connection attempt before the single item is
        // flagged as failed.
        val failed = runBlocking { withTimeout(20_000) { store.items.first { it.singleOrNull()?.failed == true } } }.single()
        // Restarted on the same port, because the store's client was built with that port in its
        // base URL.
        aiServer = embeddedServer(Netty, port = port, host = "127.0.0.1") { routing { aiRoutes(stub.data) } }.start(wait = false)
        app.chat.ui.ResendAction(store, failed).invoke()
        val answered = runBlocking { withTimeout(20_000) { store.items.first { it.size == 2 } } }
        // The resend keeps the failed item's id as the question id.
        assertEquals(failed.id, answered[0].question.id)
        assertTrue(answered[1].question.text.startsWith("Fees are paid in two instalments"))
    }
}

/*
 * Exercises OfficeChatStore first as an office team member and then as a student, against office
 * routes served by a second embedded Netty server over BackendStub's data. storeFor logs in
 * through AuthApi, reads the session, and builds a primary client for the office server, which it
 * records so stop() can close it. The single test runs its steps in a fixed order: listing and
 * counts, server-side filters, pinning, replying, contact search, starting a chat, hand-off and
 * marking all seen, then the student's view. Each later assertion depends on the server state left
 * behind by the earlier steps.
 */
package com.selvario.chat.office

import com.selvario.chat.ChatContact
import com.selvario.chat.ChatStatus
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
import stubs.officeRoutes
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The office inbox store against the stand-in's office endpoints, started in-process. */
class OfficeChatStoreTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var officeServer: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>
    private lateinit var koin: KoinApplication
    /**
     * A list rather than a single client, because one test creates several stores and stop() must
     * close every client they use.
     */
    private val clients = mutableListOf<HttpClient>()

    @BeforeEach
    fun start() {
        FileStorage.init("office-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        // The office endpoints over the same accounts, on their own port, so the test does not
        // depend on BackendStub's routing list.
        officeServer = embeddedServer(Netty, port = 0, host = "127.0.0.1") {
            // Built over stub.data, so the accounts used for login on the stub are the same ones
            // the office routes see.
            routing { officeRoutes(stub.data) }
        }.start(wait = false)
        koin = koinApplication { modules(networkModule) }
    }

    @AfterEach
    fun stop() {
        clients.forEach { it.close() }
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        officeServer.stop(100, 1000)
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    private suspend fun storeFor(phone: String, password: String): OfficeChatStore {
        // Login comes before the session is read, so the client is built with the newly signed-in
        // user's session.
        koin.koin.get<AuthApi>().login(phone, null, password)
        val session = koin.koin.get<UserSession>()
        val port = officeServer.engine.resolvedConnectors().first().port
        val client = createPrimaryClient(session, "http://127.0.0.1:$port")
        clients += client
        return OfficeChatStore(client, session)
    }

    @Test
    fun `team member works the inbox, a student sees it is not theirs`() = runBlocking {
        val office = storeFor("9800000002", "ram#teach1")
        office.refresh()
        // Waits for the first true value from the available flow after refresh.
        assertTrue(office.available.first { it })
        assertEquals("Study Hub Office", office.officeName)
        // Newest activity first; unread counts are the member's own.
        assertEquals(listOf("oc-3001", "oc-1001", "oc-1002", "oc-wa-1"), office.chats.value.map { it.id })
        // Unread counts are per member; this chat shows 2 for the team member.
        assertEquals(2, office.chats.value.first { it.id == "oc-1001" }.unreadCount)
        // Counts are keyed by folder name: all, mine and unassigned.
        assertEquals(mapOf("all" to 2, "mine" to 1, "unassigned" to 1), office.counts.value)

        // Folder and tag filters are applied by the server.
        office.setFolder(OfficeChatStore.FOLDER_UNASSIGNED)
        // Changing the folder triggers a new fetch, so the test waits until the list becomes
        // exactly the one unassigned chat.
        withTimeout(5_000) { office.chats.first { it.map { c -> c.id } == listOf("oc-3001") } }
        // The folder is reset to all before the tag is set, so the tag result is not narrowed by
        // the unassigned folder.
        office.setFolder(OfficeChatStore.FOLDER_ALL)
        office.setTag("t-fees")
        withTimeout(5_000) { office.chats.first { it.map { c -> c.id } == listOf("oc-1001") } }
        office.setTag(null)
        // Clearing the tag brings back all four chats.
        withTimeout(5_000) { office.chats.first { it.size == 4 } }

        // A pinned chat goes to the top.
        val older = office.chats.value.first { it.id == "oc-1002" }
        // A null result is the passing outcome, and the list is already reordered when the call
        // returns, because the next line checks it without waiting.
        assertEquals(null, office.setPinned(older, true))
        assertEquals("oc-1002", office.chats.value.first().id)

        // Replying in an unassigned chat makes it the member's, and reads it.
        val client = office.client
        // The thread must be loaded before sending; loadLatest returns null here.
        assertEquals(null, client.loadLatest("oc-3001"))
        client.sendMessage("oc-3001", "Which browser do you use?", null)
        // Waits until the new message reaches SENT status, which is when the server's sender name
        // is on it.
        val sent = withTimeout(5_000) {
            client.thread("oc-3001").first { s -> s.entries.any { it.status == ChatStatus.SENT && it.message.body.startsWith("Which") } }
        }
        assertEquals("Ram Karki", sent.entries.last().message.senderName)
        assertEquals(null, office.sync())
        // After sync the counts move from all 2, mine 1, unassigned 1 to all 1, mine 1, unassigned
        // 0.
        assertEquals(mapOf("all" to 1, "mine" to 1, "unassigned" to 0), office.counts.value)

        // Contacts are searched, and a chat is started with one who has none.
        val found = office.searchContacts("bik")
        assertEquals(listOf("Bikash Rai"), found.map(ChatContact::name))
        // startChat returns a Result; getOrThrow turns a failure into a test failure.
        val started = office.startChat(found.single()).getOrThrow()
        assertEquals("Bikash Rai", started.title)

        // Handing off through the inbox's hand-off job, and marking all seen.
        val said = mutableListOf<String>()
        // Seeded from the home data's team list, or empty when home has not loaded.
        val team = androidx.compose.runtime.mutableStateOf(office.home.value?.team.orEmpty())
        // Runs the hand-off for chat oc-1001 to user u-2004 inside this runBlocking scope,
        // collecting every message it reports into said.
        app.office.ui.ChatHandOffJob(
            "u-2004", office, com.selvario.chat.ChatSummary("oc-1001", "Asha Shrestha"), { said += it }, {},
            androidx.compose.runtime.mutableStateOf<String?>(null), androidx.compose.runtime.mutableStateOf<String?>(null), team,
        ).runSuspend(this)
        assertEquals(listOf("Given to Mina Thapa"), said)
        assertEquals(null, office.markAllSeen())
        // markAllSeen returns null and leaves every chat's unread count at zero.
        assertTrue(office.chats.value.all { it.unreadCount == 0 })

        val student = storeFor("9800000001", "asha@1234")
        student.refresh()
        // A student's store is not available and carries the server's notice instead.
        assertFalse(student.available.value)
        assertTrue(student.home.value!!.notice!!.startsWith("Only the office team"))
    }
}

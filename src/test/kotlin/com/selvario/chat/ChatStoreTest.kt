/*
 * Tests ChatStore and the chat screens of app.chat.ui against chatRoutes, served by a Netty server
 * of their own over BackendStub's data, with the account 9800000001 signed in. start brings up the
 * stub, points selvario.api.url at it and loads networkModule. signedInStore then logs in and
 * builds chatClient against the chat server's port. Store tests call the store's suspend methods
 * and wait on its thread flows, while UI tests run a Compose test on the Swing event thread with
 * the store provided through chatStoreKey. Most store methods return a message that is null on
 * success, or a Result whose failure message the tests check.
 */
package com.selvario.chat

import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.routing.routing
import androidx.compose.material3.SnackbarHostState
import app.chat.ui.ChatNotificationHost
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.isActive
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
import stubs.chatRoutes
import java.io.File
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The chat store against the stand-in's chat endpoints, started in-process. */
class ChatStoreTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var chatServer: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>
    private lateinit var koin: KoinApplication
    private lateinit var chatClient: HttpClient
    /** How far the chat stand-in's clock runs ahead of the real one. */
    private var later = 0L

    @BeforeEach
    fun start() {
        FileStorage.init("chat-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        // The chat endpoints over the same accounts, on their own port, so the test does not
        // depend on BackendStub's routing list.
        chatServer = embeddedServer(Netty, port = 0, host = "127.0.0.1") {
            // The clock lambda reads later on every call, so raising later during a test moves the
            // chat server's time forward without a restart.
            routing { chatRoutes(stub.data) { System.currentTimeMillis() + later } }
        }.start(wait = false)
        koin = koinApplication { modules(networkModule) }
    }

    @AfterEach
    fun stop() {
        // chatClient is set by signedInStore, so every test calls signedInStore before stop runs.
        chatClient.close()
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        // The chat server stops with a 100 ms grace period and a 1 s timeout, then the stub stops,
        // and the property is cleared for later tests.
        chatServer.stop(100, 1000)
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    /** Shows the thread [chatId] of [store] as the app does. */
    @OptIn(ExperimentalTestApi::class)
    private fun ComposeUiTest.showThread(store: ChatStore, chatId: String, title: String) = setContent {
        // The store is supplied through chatStoreKey so ChatScreen works on this store; all the
        // screen's callbacks do nothing.
        CompositionLocalProvider(app.chat.ui.chatStoreKey provides store) {
            app.chat.ui.ChatScreen(chatId, title, {}, {}, {}, { _, _ -> }, { _, _ -> })
        }
    }

    private suspend fun signedInStore(): ChatStore {
        // The login goes through the stub. From then on the shared session carries the token of
        // u-1001, the sender id the tests check.
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val session = koin.koin.get<UserSession>()
        val port = chatServer.engine.resolvedConnectors().first().port
        // chatClient targets the chat server's bound port, because that server was started on port
        // 0.
        chatClient = createPrimaryClient(session, "http://127.0.0.1:$port")
        return ChatStore(chatClient, session)
    }

    @Test
    fun `lists chats, pages a thread and sends a reply`() = runBlocking {
        val store = signedInStore()

        // A null from refresh means it succeeded and filled chatsFlow.
        assertEquals(null, store.refresh())
        val chats = store.chatsFlow().value
        // Newest activity first; a one-to-one chat is titled with the other member.
        assertEquals(listOf("c-physics-a", "c-office-1001", "c-sita-1001"), chats.map { it.id })
        assertEquals("Study Hub Office", chats.first { it.id == "c-office-1001" }.title)
        // Four messages after her read mark, one of them her own.
        assertEquals(3, chats.first { it.id == "c-physics-a" }.unreadCount)

        assertEquals(null, store.loadLatest("c-physics-a"))
        val first = store.thread("c-physics-a").value
        // loadLatest brings one page of PAGE_SIZE entries and, as the next assert shows, clears
        // the chat's unread count.
        assertEquals(ChatStore.PAGE_SIZE, first.entries.size)
        assertTrue(first.canLoadOlder)
        assertEquals(0, store.chatsFlow().value.first { it.id == "c-physics-a" }.unreadCount)

        assertEquals(null, store.loadOlder("c-physics-a"))
        val all = store.thread("c-physics-a").value
        // One older page completes the thread at 39 entries, with nothing older left.
        assertEquals(39, all.entries.size)
        assertFalse(all.canLoadOlder)
        // Entries run oldest first, in ascending order of their ids.
        assertEquals(all.entries.map { it.message.id }.sorted(), all.entries.map { it.message.id })

        val quoted = all.entries.last().message
        // The spaces around the text are trimmed from the body, and quoted becomes the new
        // message's replyTo.
        store.sendMessage("c-physics-a", "  See you in class  ", quoted)
        val sent = withTimeout(10_000) {
            // Waits up to 10 s for the 40th entry (39 + 1) to be marked SENT.
            store.thread("c-physics-a").first { s -> s.entries.last().status == ChatStatus.SENT && s.entries.size == 40 }
        }.entries.last().message
        assertEquals("See you in class", sent.body)
        assertEquals("u-1001", sent.senderId)
        assertEquals(quoted.id, sent.replyTo?.id)
        // The reply becomes the chat's lastMessage, and that chat now comes first in the list.
        assertEquals("See you in class", store.chatsFlow().value.first().lastMessage)

        // Reloading keeps the sent message once, under the key it was sent with.
        store.loadLatest("c-physics-a")
        assertEquals(1, store.thread("c-physics-a").value.entries.count { it.message.id == sent.id })
    }

    @Test
    fun `a message that failed to send goes out when its bubble is tapped again`() {
        val store = runBlocking { signedInStore().also { it.loadLatest("c-sita-1001") } }
        // The port is kept so the server can come back on the same address, which chatClient still
        // targets.
        val port = runBlocking { chatServer.engine.resolvedConnectors().first().port }
        // The chat server is down while the message goes, and up again for the retry.
        chatServer.stop(100, 1000)
        // The send runs without the test waiting on it; the test then waits for the thread to show
        // the entry as FAILED.
        store.sendMessage("c-sita-1001", "Are you there?", null)
        val failed = runBlocking {
            withTimeout(20_000) { store.thread("c-sita-1001").first { s -> s.entries.last().status == ChatStatus.FAILED } }
        }.entries.last()
        // The server is restarted on the same port, this time without the clock lambda.
        chatServer = embeddedServer(Netty, port = port, host = "127.0.0.1") { routing { chatRoutes(stub.data) } }.start(wait = false)
        // SendFallbackRunnable runs what a tap on the failed bubble runs.
        app.chat.ui.SendFallbackRunnable(null, failed, store, "c-sita-1001").invoke()
        val sent = runBlocking {
            withTimeout(20_000) { store.thread("c-sita-1001").first { s -> s.entries.last().status == ChatStatus.SENT } }
        }.entries.last()
        // The retry keeps the failed entry's key instead of adding a new entry.
        assertEquals(failed.key, sent.key)
        assertEquals("Are you there?", sent.message.body)
    }

    @Test
    fun `the chat list's selection actions pin, unblock and delete a chat`() = runBlocking {
        val store = signedInStore()
        store.refresh()
        val notes = mutableListOf<String>()
        // Builds the actions that the chat list's selection offers for chatId, from the list as it
        // stands, and clicks the one with label. notes collects any message the actions show.
        fun act(chatId: String, label: String) {
            val chat = store.chatsFlow().value.first { it.id == chatId }
            app.chat.ui.chatActions(store, chat, this, { notes += it }, {}, {}).first { it.label == label }.onClick()
        }
        // Polls every 20 ms, for up to 10 s, until some note has been shown.
        suspend fun settle() = withTimeout(10_000) { while (notes.isEmpty() && coroutineContext.isActive) kotlinx.coroutines.delay(20) }

        // Pinning shows no note; the pinned chat comes first at once.
        act("c-office-1001", "Pin"); kotlinx.coroutines.delay(500)
        assertEquals("c-office-1001", store.chatsFlow().value.first().id)
        // u-2001 is blocked through the store first, so the Unblock action has a block to lift.
        assertEquals(null, store.setBlocked("c-office-1001", "u-2001", true))
        notes.clear()
        act("c-office-1001", "Unblock"); settle()
        assertEquals("Study Hub Office unblocked", notes.single())
        notes.clear()
        act("c-physics-a", "Delete chat"); settle()
        assertEquals("Chat deleted", notes.single())
        // Refreshing from the server shows that the deletion held beyond the local list.
        store.refresh()
        assertFalse(store.chatsFlow().value.any { it.id == "c-physics-a" })
        // Only the other member of a one-to-one chat can be blocked: the store hands on the stand-in's error.
        assertEquals("Only the other person of a one-to-one chat can be blocked.", store.setBlocked("c-sita-1001", "u-2002", true))
    }

    @Test
    fun `the thread's message menu stars, pins, reacts, edits and deletes`() = runBlocking {
        val store = signedInStore()
        val id = "c-office-1001"
        store.loadLatest(id)
        // The menu actions launch their work in this scope, which is cancelled at the end of the
        // test.
        val ui = CoroutineScope(Dispatchers.Default)
        val snackbar = SnackbarHostState()
        // Waits up to 10 s for the thread to reach a state that meets check, and returns that
        // state.
        suspend fun until(check: (ChatThreadState) -> Boolean) = withTimeout(10_000) { store.thread(id).first(check) }
        // Snackbars show one at a time, so any other message is dismissed until the one with text
        // is showing.
        suspend fun shown(text: String) = withTimeout(10_000) {
            while (snackbar.currentSnackbarData?.visuals?.message != text) {
                snackbar.currentSnackbarData?.dismiss()
                kotlinx.coroutines.delay(20)
            }
        }
        // Returns the last entry sent by u-1001 when mine is true, or the last one sent by anyone
        // else when it is false.
        fun entry(mine: Boolean) = store.thread(id).value.entries.last { (it.message.senderId == "u-1001") == mine }
        // The entry goes in with the thread's current pinned id, and the action with label is
        // clicked.
        fun act(e: ChatEntry, label: String) = app.chat.ui.messageActions(
            store, id, e, "u-1001", store.thread(id).value.pinned?.id, ui, snackbar, {}, {}, {}, {},
        ).first { it.label == label }.onClick()

        val theirs = entry(mine = false)
        act(theirs, "Star")
        until { s -> s.entries.first { it.key == theirs.key }.message.starred }
        shown("Starred")
        act(theirs, "Pin")
        assertEquals(theirs.message.id, until { it.pinned != null }.pinned?.id)
        // Calls the handler behind the reaction picker with the thumbs-up emoji.
        app.chat.ui.ReactionSelectHandler(theirs.message, ui, "u-1001", store, id, theirs, snackbar)("👍")
        until { s -> s.entries.first { it.key == theirs.key }.message.reactions == listOf(ChatReaction("u-1001", "👍")) }

        val mine = entry(mine = true)
        // Runs the edit save with the new text in the ui scope.
        app.chat.ui.SaveAndNotifyTask(store, id, mine, false, "How do I download the notes, please?", snackbar)(ui)
        val edited = until { s -> s.entries.first { it.key == mine.key }.message.edited != null }
        assertEquals("How do I download the notes, please?", edited.entries.first { it.key == mine.key }.message.body)
        // A blank edit is refused and the message keeps its text.
        assertEquals("Type a message first.", store.saveEntry(id, mine, "  "))

        // Someone else's message can't be deleted for everyone; the error shows in the snackbar.
        ui.launch(block = app.chat.ui.DeleteMessageAction(store, id, theirs.message, ui, snackbar))
        shown("Only your own messages can be deleted for everyone.")
        ui.launch(block = app.chat.ui.DeleteMessageAction(store, id, mine.message, ui, snackbar))
        // Her own message stays in the thread as an entry marked deleted.
        until { s -> s.entries.first { it.key == mine.key }.message.deleted }
        // Deleting only for herself removes the other member's message from her thread altogether.
        assertEquals(null, store.deleteMessage(id, theirs.message.id, forEveryone = false))
        assertFalse(store.thread(id).value.entries.any { it.key == theirs.key })
        ui.cancel()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the chat list opens a chat, and a long press archives one through the selection bar`() {
        val store = runBlocking { signedInStore() }
        var opened: String? = null
        // The Compose test runs inside invokeAndWait on the Swing event thread, so the asserts
        // after it run only once it has finished.
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            setContent {
                CompositionLocalProvider(app.chat.ui.chatStoreKey provides store) {
                    app.chat.ui.ChatListScreen(onOpenChat = { id, _ -> opened = id })
                }
            }
            // Waits for the list to load its rows.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Sita Gurung").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Study Hub Office").performClick()
            // A long press selects the row, and the selection bar's Archive acts on it.
            onNodeWithText("Sita Gurung").performTouchInput { longClick() }
            onNodeWithContentDescription("Archive").performClick()
            // Archiving moves the chat out of the list and into an archived count of one.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Archived (1)").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Sita Gurung").assertDoesNotExist()
        } }
        assertEquals("c-office-1001", opened)
        assertTrue(store.chatsFlow().value.first { it.id == "c-sita-1001" }.isArchived)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the thread draws its messages as chat bubbles and votes in a poll`() {
        val store = runBlocking { signedInStore() }
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            showThread(store, "c-physics-a", "Physics batch A")
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Which topic should we revise on Friday?").fetchSemanticsNodes().isNotEmpty() }
            // There is no vote yet; tapping the option Rolling motion casts one.
            onNodeWithText("0 votes").assertExists()
            onNodeWithText("Rolling motion").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("1 vote").fetchSemanticsNodes().isNotEmpty() }
        } }
        val poll = store.thread("c-physics-a").value.entries.last()
        // mine holds option index 1, the option that was tapped.
        assertEquals(listOf(1), poll.message.poll?.mine)
        // A one-answer poll refuses two picks, and the vote stays as it was.
        assertEquals("This poll takes one answer.", runBlocking { store.vote("c-physics-a", poll, listOf(0, 2)) })
        assertEquals(listOf(1), store.thread("c-physics-a").value.entries.last().message.poll?.mine)
        // A new poll of one option is refused; one of two goes out.
        assertEquals("A poll needs at least two options.", runBlocking { store.sendPoll("c-physics-a", "Revise when?", listOf("Friday"), false) })
        // With two options, sendPoll returns null.
        assertEquals(null, runBlocking { store.sendPoll("c-physics-a", "Revise when?", listOf("Friday", "Sunday"), false) })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a member picked from the mention strip goes out as a mention while his name stays in the text`() {
        val store = runBlocking { signedInStore().also { it.refresh() } }
        val ramesh = ChatMention("u-2002", "Ramesh Karki")
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            showThread(store, "c-physics-a", "Physics batch A")
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Which topic should we revise on Friday?").fetchSemanticsNodes().isNotEmpty() }
            // The strip under the thread offers the group's members as the @name is typed.
            val named = hasText("Ramesh Karki") and hasClickAction()
            // Types the text, waits until there is one more matching node than before, and clicks
            // the newest one, so a node that was already there is never the one clicked.
            fun mention(typed: String) {
                val bubbles = onAllNodes(named).fetchSemanticsNodes().size
                onNode(hasSetTextAction()).performTextInput(typed)
                waitUntil(timeoutMillis = 10_000) { onAllNodes(named).fetchSemanticsNodes().size > bubbles }
                onAllNodes(named).onLast().performClick()
            }
            // Picking replaces the typed @ra with the full name followed by a space, so with see
            // you typed after it the body reads as in the wait below.
            mention("Thanks @ra")
            onNode(hasSetTextAction()).performTextInput("see you")
            onNodeWithContentDescription("Send").performClick()
            waitUntil(timeoutMillis = 10_000) {
                store.thread("c-physics-a").value.entries.last().let { it.status == ChatStatus.SENT && it.message.body == "Thanks @Ramesh Karki see you" }
            }
            // The pick goes out as one ChatMention carrying the member's id, u-2002.
            assertEquals(listOf(ramesh), store.thread("c-physics-a").value.entries.last().message.mentions)
            // A picked name rewritten out of the message is not sent as a mention.
            mention("@ra")
            onNode(hasSetTextAction()).performTextReplacement("Thanks all")
            onNodeWithContentDescription("Send").performClick()
            waitUntil(timeoutMillis = 10_000) {
                store.thread("c-physics-a").value.entries.last().let { it.status == ChatStatus.SENT && it.message.body == "Thanks all" }
            }
            assertEquals(emptyList(), store.thread("c-physics-a").value.entries.last().message.mentions)
        } }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the daily quiz is answered, shows its answer at its time and ranks on the board`() {
        val store = runBlocking { signedInStore() }
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest(kotlinx.coroutines.test.StandardTestDispatcher()) {
            showThread(store, "c-physics-a", "Physics batch A")
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Which topic should we revise on Friday?").fetchSemanticsNodes().isNotEmpty() }
            // Scrolls the thread's list until the option N·m is in view, then answers with it.
            onNode(androidx.compose.ui.test.hasScrollToIndexAction()).performScrollToNode(hasText("N·m"))
            onNodeWithText("N·m").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Answered. The answer comes out at the set time.").fetchSemanticsNodes().isNotEmpty() }
            // The board: Demo, right in the earlier quiz, above Asha.
            onNode(androidx.compose.ui.test.hasScrollToIndexAction()).performScrollToNode(hasText("Answered · answer out", substring = true))
            onAllNodesWithContentDescription("Quiz leaderboard").onLast().performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Asha Shrestha (you)").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("1 right of 2").assertExists()
            onNodeWithText("0 right of 2").assertExists()
        } }
        // The daily quiz is the one with a periodKey; the earlier quiz has none.
        val daily = store.thread("c-physics-a").value.entries.first { it.message.quiz?.periodKey != null }
        // answered records the pick, while userAnswer, the right option, stays null until the
        // answer time.
        assertEquals(listOf(1), daily.message.quiz?.answered)
        assertEquals(null, daily.message.quiz?.userAnswer)
        assertEquals("You have already answered this quiz.", runBlocking { store.answerQuestion("c-physics-a", daily, 0) }.exceptionOrNull()?.message)
        // The earlier quiz's answer is out: it shows the right option and takes no answer.
        val earlier = store.thread("c-physics-a").value.entries.first { it.message.quiz != null && it.message.quiz?.periodKey == null }
        assertEquals(2, earlier.message.quiz?.userAnswer)
        assertEquals("This quiz's answer is already out.", runBlocking { store.answerQuestion("c-physics-a", earlier, 2) }.exceptionOrNull()?.message)

        // After its answer time the daily quiz shows the right option.
        later = 6 * 60_000L
        // Reloading fetches the quiz again, now that the server's clock has moved past its answer
        // time.
        runBlocking { store.loadLatest("c-physics-a") }
        assertEquals(0, store.thread("c-physics-a").value.entries.first { it.key == daily.key }.message.quiz?.userAnswer)
        assertEquals(ChatQuizRow("u-1001", "Asha Shrestha", 2, 0, 2, 1, 1, true), runBlocking { store.quizBoard("c-physics-a", "week") }.getOrThrow().myRank)
        // A board for the period year is not offered and comes back as a failure.
        assertTrue(runBlocking { store.quizBoard("c-physics-a", "year") }.isFailure)
    }

    @Test
    fun `an event is answered, and cancelled by its sender closes it`() = runBlocking {
        val store = signedInStore()
        store.loadLatest("c-sita-1001")
        val event = store.thread("c-sita-1001").value.entries.first { it.message.event != null }
        // Picks the first choice, index 0, through the event's toggle; the counts then read [1, 0,
        // 0].
        app.chat.ui.EventChoiceToggle(event, event.message, this, store, "c-sita-1001", SnackbarHostState()).invoke(0)
        withTimeout(10_000) { store.thread("c-sita-1001").first { s -> s.entries.any { it.message.event?.counts == listOf(1, 0, 0) } } }
        // Cancelling by its sender returns null and marks the event cancelled in the thread.
        assertEquals(null, store.cancelEvent("c-sita-1001", event))
        assertEquals(true, store.thread("c-sita-1001").value.entries.first { it.key == event.key }.message.event?.cancelled)
        // A cancelled event no longer takes votes.
        assertEquals("Only a poll or an open event takes votes.", store.vote("c-sita-1001", event, listOf(1)))
    }

    @Test
    fun `a message is forwarded, its info read and the chat searched`() = runBlocking {
        val store = signedInStore()
        store.loadLatest("c-office-1001")
        val mine = store.thread("c-office-1001").value.entries.last { it.message.senderId == "u-1001" }.message
        // The copy into c-sita-1001 comes back marked forwarded, with the same body.
        val copy = store.forward(mine, "c-sita-1001").getOrThrow()
        assertTrue(copy.forwarded)
        assertEquals(mine.body, copy.body)

        // Only the office read past her message in the one-to-one chat.
        val info = store.messageInfo("c-office-1001", mine.id).getOrThrow()
        assertTrue(info.isDirect)
        assertEquals(listOf("Study Hub Office"), info.readBy.map { it.name })

        // A search for torque in c-physics-a finds two messages, matched without regard to case.
        val hits = store.search("c-physics-a", "torque").getOrThrow()
        assertEquals(2, hits.messages.size)
        assertTrue(hits.messages.all { it.body.contains("torque", ignoreCase = true) })
        // Someone else's message has no info for her.
        val theirs = store.thread("c-office-1001").value.entries.first { it.message.senderId != "u-1001" }.message
        assertEquals("Only your own messages have info.", store.messageInfo("c-office-1001", theirs.id).exceptionOrNull()?.message)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a tap on a group's title opens its info with the members`() {
        val store = runBlocking { signedInStore().also { it.refresh() } }
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            showThread(store, "c-physics-a", "Physics batch A")
            // A tap on the title opens the group's info.
            onNodeWithText("Physics batch A").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("3 members").fetchSemanticsNodes().isNotEmpty() }
            // The count comes with the chat's info; the member rows come with their first page after it.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Admin").fetchSemanticsNodes().isNotEmpty() }
            // The owner is badged, and the user, shown as "You" in the thread, is listed by name.
            onNodeWithText("Admin").assertExists()
            onNodeWithText("Asha Shrestha").assertExists()
            onNodeWithText("Leave group").assertExists()
        } }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the list's new-chat button finds a teacher and starts a chat with him`() {
        val store = runBlocking { signedInStore() }
        var opened: String? = null
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            setContent {
                // KoinIsolatedContext hands the test's Koin application to the composition, for
                // the parts of the list that resolve from Koin.
                org.koin.compose.KoinIsolatedContext(koin) {
                    CompositionLocalProvider(app.chat.ui.chatStoreKey provides store) {
                        app.chat.ui.ChatListScreen(onOpenChat = { id, _ -> opened = id }, onOpenAi = {})
                    }
                }
            }
            // New chat opens a contact search that lists teachers and an entry for the assistant.
            onNodeWithContentDescription("New chat").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Ramesh Karki").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Dr. Maya Joshi").assertExists()
            onNodeWithText("Ask the assistant").assertExists()
            onNodeWithText("Ramesh Karki").performClick()
            // Opening a teacher starts a chat with him and calls onOpenChat with the chat's id.
            waitUntil(timeoutMillis = 10_000) { opened != null }
        } }
        // The new chat is in chatsFlow, with u-2002 as its peer.
        assertEquals("u-2002", store.chatsFlow().value.first { it.id == opened }.peerUserId)
        // One letter is no search.
        assertEquals("Type at least two letters.", runBlocking { store.searchContacts("R").exceptionOrNull()?.message })
    }

    @Test
    fun `a recorded voice note is sent into the thread`() = runBlocking {
        val store = signedInStore()
        store.loadLatest("c-sita-1001")
        // A recorder that is already recording and, when stopped, returns a 1200 ms WAV clip of
        // 3200 bytes.
        val recorder = object : app.media.VoiceRecorder {
            override var isRecording = true
            override val isPaused = false
            override val amplitude = 0f
            override suspend fun hasPermission() = true
            override fun startRecording() = true
            override suspend fun stopRecording() = app.media.AudioClip(ByteArray(3200) { 1 }, "audio/wav", 1200L).also { isRecording = false }
            override fun cancel() { isRecording = false }
        }
        val recording = androidx.compose.runtime.mutableStateOf(true)
        val sent = kotlinx.coroutines.CompletableDeferred<String?>()
        // Stopping hands the clip to sendVoiceNote, whose result (null on success) completes sent;
        // the other lambda completes it with too short instead.
        val send = app.chat.ui.SendRecordingAction(this, recording, androidx.compose.runtime.mutableStateOf(false), recorder,
            { clip -> launch { sent.complete(app.chat.ui.sendVoiceNote(store, "c-sita-1001", clip)) } }, { sent.complete("too short") })
        send()
        assertEquals(null, withTimeout(10_000) { sent.await() })
        // The recording flag passed in is cleared once the clip has been taken.
        assertFalse(recording.value)
        val voice = store.thread("c-sita-1001").value.entries.last().message
        assertEquals("voice", voice.type)
        // The media size is the clip's 3200 bytes.
        assertEquals(3200L, voice.media?.size)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a message that arrives in another chat shows the banner`() {
        val store = runBlocking { signedInStore().also { it.refresh() } }
        // c-physics-a is marked as the open chat, so a message to c-office-1001 arrives in another
        // chat.
        store.setActive("c-physics-a")
        val session = koin.koin.get<UserSession>()
        // ChatNotificationHost resolves the store, the office store and the presenter from Koin,
        // so they are added here.
        koin.koin.loadModules(listOf(org.koin.dsl.module {
            single { store }
            single { com.selvario.chat.office.OfficeChatStore(chatClient, session) }
            single { app.notifications.NotificationPresenter() }
        }))
        // Logs the account 9800000002 in on stub.data directly, which gets its token without
        // changing the shared session.
        val office = stub.data.login(buildJsonObject { put("phone", "9800000002"); put("password", "ram#teach1") })["token"]!!.jsonPrimitive.content
        val port = runBlocking { chatServer.engine.resolvedConnectors().first().port }
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            setContent {
                org.koin.compose.KoinIsolatedContext(koin) {
                    androidx.compose.foundation.layout.Box { ChatNotificationHost(androidx.navigation.compose.rememberNavController()) }
                }
            }
            // The office writes into its chat with Asha from its own session.
            val request = HttpRequest.newBuilder(URI("http://127.0.0.1:$port/api/chats/c-office-1001/messages"))
                .header("Authorization", "Bearer $office").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("""{"text":"Are you coming today?"}""")).build()
            // Sent with the JDK's own client as the other account, straight to the chat server.
            assertEquals(200, java.net.http.HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode())
            // The banner shows the message text with the title of the chat it came from.
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Are you coming today?").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Study Hub Office").assertExists()
        } }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a view-once photo from the office opens once in the thread`() {
        val store = runBlocking { signedInStore() }
        val office = stub.data.login(buildJsonObject { put("phone", "9800000002"); put("password", "ram#teach1") })["token"]!!.jsonPrimitive.content
        val port = runBlocking { chatServer.engine.resolvedConnectors().first().port }
        // The other account posts a view-once image file into c-office-1001.
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:$port/api/chats/c-office-1001/files"))
            .header("Authorization", "Bearer $office").header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("""{"name":"notes.png","mime":"image/png","kind":"image","data":"iVBORw0K","viewOnce":true}"""))
            .build()
        assertEquals(200, java.net.http.HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode())
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest(kotlinx.coroutines.test.StandardTestDispatcher()) {
            showThread(store, "c-office-1001", "Study Hub Office")
            // The bubble is labelled View once until it is opened; tapping Photo opens it.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("View once").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Photo").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("View once: when you close it, it is gone").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithContentDescription("Close").performClick()
            // After the viewer closes, the bubble reads Opened.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Opened").fetchSemanticsNodes().isNotEmpty() }
        } }
        // Once opened, the photo is not given again.
        val photo = store.thread("c-office-1001").value.entries.last().message
        assertTrue(runBlocking { store.openViewOnce("c-office-1001", photo.id) }.isFailure)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a starred message is listed on the starred page and unstarred there`() {
        val store = runBlocking { signedInStore().also { it.loadLatest("c-physics-a") } }
        val entry = store.thread("c-physics-a").value.entries.first { it.message.body.isNotBlank() }
        // The message is starred through the store first, so the starred page has one row.
        assertEquals(null, runBlocking { store.setStarred("c-physics-a", entry, true) })
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            setContent {
                CompositionLocalProvider(app.chat.ui.chatStoreKey provides store) {
                    app.chat.ui.ChatListScreen(onOpenChat = { _, _ -> }, onBack = {})
                }
            }
            // Opens the starred page from the list.
            onNodeWithContentDescription("Starred messages").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithContentDescription("Unstar").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(entry.message.body, substring = true).assertExists()
            onNodeWithContentDescription("Unstar").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("No starred messages", substring = true).fetchSemanticsNodes().isNotEmpty() }
            // The page drops the row at once; the store's thread follows when the stand-in has answered.
            waitUntil(timeoutMillis = 10_000) { !store.thread("c-physics-a").value.entries.first { it.key == entry.key }.message.starred }
        } }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a message is scheduled from the composer, edited, and sent now from the scheduled page`() {
        // Effects dispatch, as in the app: "Send now" brings my message into the thread, and its scroll
        // run inline in that frame made Compose refuse the list's item (see OfficeInboxScreenTest).
        val store = runBlocking { signedInStore() }
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest(kotlinx.coroutines.test.StandardTestDispatcher()) {
            showThread(store, "c-sita-1001", "Sita")
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Yes, see you there.").fetchSemanticsNodes().isNotEmpty() }
            // The composer text is scheduled here instead of sent.
            onNode(hasSetTextAction()).performTextInput("Revision at six")
            onNodeWithContentDescription("Schedule message").performClick()
            // The sheet offers an hour from now; the message waits in the chat's scheduled list.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Set").fetchSemanticsNodes().isNotEmpty() }
            // Takes the offered time; the message goes to the scheduled list and not to the
            // thread.
            onNodeWithText("Set").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("1 scheduled message").fetchSemanticsNodes().isNotEmpty() }
            assertTrue(store.thread("c-sita-1001").value.entries.none { it.message.body == "Revision at six" })
            onNodeWithText("1 scheduled message").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Edit").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Edit").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Edit scheduled message").fetchSemanticsNodes().isNotEmpty() }
            // Matches the editor field that holds the scheduled text, and replaces that text.
            onNode(hasSetTextAction() and hasText("Revision at six")).performTextReplacement("Revision at half six")
            onNodeWithText("Save").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Revision at half six").fetchSemanticsNodes().isNotEmpty() }
            // Send now empties the scheduled list and puts the message in the thread as sent by
            // u-1001.
            onNodeWithText("Send now").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("No scheduled messages.").fetchSemanticsNodes().isNotEmpty() }
            waitUntil(timeoutMillis = 30_000) {
                store.thread("c-sita-1001").value.entries.any { it.message.body == "Revision at half six" && it.message.senderId == "u-1001" }
            }
        } }
        runBlocking {
            // A time gone by is refused; a message deleted from the list is never sent.
            assertEquals("Pick a time still to come.", store.scheduleMessage("c-sita-1001", "Late", "2020-01-01T10:00:00Z", null))
            assertEquals(null, store.scheduleMessage("c-sita-1001", "Later", "2999-01-01T10:00:00Z", null))
            // The one scheduled message, Later, is deleted, and the list is then empty.
            assertEquals(null, store.deleteScheduled(store.listScheduled("c-sita-1001").single().id))
            assertTrue(store.listScheduled("c-sita-1001").isEmpty())
        }
    }

    @Test
    fun `the pinned bar's jump says when the pinned message is not loaded`() = runBlocking {
        val store = signedInStore()
        store.loadLatest("c-physics-a")
        // With both pages loaded, the first entry is the thread's oldest message.
        store.loadOlder("c-physics-a")
        val oldest = store.thread("c-physics-a").value.entries.first().message
        // A store that has only the newest page of the thread.
        val fresh = ChatStore(chatClient, koin.koin.get())
        fresh.loadLatest("c-physics-a")
        val ui = CoroutineScope(Dispatchers.Default)
        val snackbar = SnackbarHostState()
        // The shown list is the entries reversed, newest first.
        val shown = androidx.compose.runtime.mutableStateOf(fresh.thread("c-physics-a").value.entries.asReversed())
        // Jumps to oldest as the pinned message; because that message is not loaded, the coroutine
        // shows its message in the snackbar.
        app.chat.ui.JumpToPinnedCoroutine(
            fresh, "c-physics-a", oldest, shown, ui, androidx.compose.foundation.lazy.LazyListState(),
            androidx.compose.runtime.mutableLongStateOf(0L), snackbar,
        ).startCoroutine()
        withTimeout(10_000) {
            while (snackbar.currentSnackbarData?.visuals?.message != "That message is too far up to show here.") kotlinx.coroutines.delay(20)
        }
        ui.cancel()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a thread that failed to load is tried again`() {
        val store = runBlocking { signedInStore() }
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            // c-gone comes back as not available, and the thread offers Try again.
            showThread(store, "c-gone", "Gone")
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Try again").fetchSemanticsNodes().isNotEmpty() }
            // The text shows twice while the first snackbar is up beside the screen's own message.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("This chat is not available.").fetchSemanticsNodes().size == 2 }
            // The first snackbar goes; trying again loads the thread anew and says it again.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("This chat is not available.").fetchSemanticsNodes().size == 1 }
            onNodeWithText("Try again").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("This chat is not available.").fetchSemanticsNodes().size == 2 }
        } }
    }
}

package app.office.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.officeModule
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import network.networkModule
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import stubs.BackendStub
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import testing.signInOnStandIn
import testing.stopStandIn
import testing.waitForText

/**
 * The office inbox's rows open a chat, whose thread sends through the office's endpoints.
 * The thread's effects run on a dispatching test dispatcher, as on the app's own: with the test's
 * default (unconfined) one, its scroll to my new message ran inside the frame that composed it and
 * Compose refused the list's item composition ("pending composition has not been applied").
 */
@OptIn(ExperimentalTestApi::class)
class OfficeInboxScreenTest {

    /**
     * JUnit gives each test a fresh temporary directory, which is handed to signInOnStandIn.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Set as the first step of every test; stop() reads it, so a test that never assigned it would
     * fail there on the uninitialized lateinit.
     */
    private lateinit var stub: BackendStub

    /**
     * Runs after each test, whether it passed or failed.
     */
    @AfterEach
    fun stop() {
        stopStandIn(stub)
    }

    @Test
    fun `a chat opened from the inbox sends a message`() {
        stub = signInOnStandIn("office-inbox-test", dir, "9800000002", "ram#teach1")
        // Filled during the first composition from the same Koin graph the screens use, so the
        // test body checks the store they write to; it is null until setContent has composed,
        // hence the later !!.
        var office: OfficeChatStore? = null
        runComposeUiTest(StandardTestDispatcher()) {
            setContent {
                KoinApplication(application = { modules(networkModule, officeModule) }) {
                    office = org.koin.compose.koinInject()
                    AppTheme {
                        // Holds the opened chat's id and title; null shows the inbox. The row
                        // callback sets it and the chat's back action clears it.
                        var open by remember { mutableStateOf<Pair<String, String>?>(null) }
                        val chat = open
                        if (chat == null) {
                            OfficeInboxScreen({}, { id, title -> open = id to title })
                        } else {
                            OfficeChatScreen(chat.first, chat.second, { open = null })
                        }
                    }
                }
            }
            waitForText("Asha Shrestha")
            onNodeWithText("Asha Shrestha").performClick()
            waitForText("Message")
            onNodeWithText("Message").performTextInput("Your receipt is ready")
            onNodeWithContentDescription("Send").performClick()
            // Each poll refreshes the store before reading it, so chats shows the server's last
            // message and not the list the store last loaded.
            waitUntil(timeoutMillis = 30_000) {
                runBlocking { office!!.refresh() }
                office!!.chats.value.firstOrNull { it.title == "Asha Shrestha" }?.lastMessage == "Your receipt is ready"
            }
            // A draft left in the thread is in its field on reopening, and leaving again keeps it.
            onNodeWithText("Message").performTextInput("Draft note")
            // Leaves the thread with text still in its field, then reopens the same chat to see
            // whether the draft comes back.
            onNodeWithContentDescription("Back").performClick()
            waitForText("Asha Shrestha")
            onNodeWithText("Asha Shrestha").performClick()
            // Matches any node carrying the text, which here is the reopened thread's message
            // field.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Draft note")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithContentDescription("Back").performClick()
            waitForText("Asha Shrestha")
        }
        // Read after the compose block ends; office still holds the store captured during
        // composition.
        assertEquals("Your receipt is ready", office!!.chats.value.first { it.title == "Asha Shrestha" }.lastMessage)
        // Exactly one draft is kept: the sent message left none behind, and leaving the thread
        // twice neither dropped nor doubled the draft.
        assertEquals(listOf("Draft note"), office!!.client.drafts.value.values.toList())
    }

    @Test
    fun `the menu's My phone page makes the phone quiet for an hour`() {
        stub = signInOnStandIn("office-quiet-test", dir, "9800000005", "maya@1234")
        var office: OfficeChatStore? = null
        // Uses the default dispatcher; only the inbox and its menu are composed here, never a
        // thread.
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, officeModule) }) {
                    office = org.koin.compose.koinInject()
                    AppTheme { OfficeInboxScreen({}, { _, _ -> }) }
                }
            }
            waitForText("Asha Shrestha")
            onNodeWithContentDescription("More").performClick()
            onNodeWithText("My phone: ringing").performClick()
            waitForText("For 1 hour")
            onNodeWithText("For 1 hour").performClick()
            // Waits on the store's home state rather than on the screen, so the server must have
            // recorded quiet before the label is checked.
            waitUntil(timeoutMillis = 30_000) { office!!.home.value?.me?.quiet == true }
            waitForText("Quiet until")
        }
        assertEquals(true, office!!.home.value?.me?.quietUntil != null)
    }

    @Test
    fun `a WhatsApp chat gets a tag and a template, then joins a student's chat and leaves it`() {
        stub = signInOnStandIn("office-wa-test", dir, "9800000005", "maya@1234")
        // Declared outside setContent without remember: composition still observes it, and the
        // test body can read it in waitUntil and after runComposeUiTest returns.
        var open by mutableStateOf<Pair<String, String>?>(null)
        runComposeUiTest(StandardTestDispatcher()) {
            setContent {
                KoinApplication(application = { modules(networkModule, officeModule) }) {
                    AppTheme {
                        val chat = open
                        // The chat screen's goChat sets open as well, so linking a number to a
                        // student switches this composition to that student's chat.
                        if (chat == null) OfficeInboxScreen({}, { id, title -> open = id to title })
                        else OfficeChatScreen(chat.first, chat.second, { open = null }, goChat = { id, title -> open = id to title })
                    }
                }
            }
            waitForText("+977 9801112222")
            onNodeWithText("+977 9801112222").performClick()
            waitForText("Is my admission done?")
            onNodeWithContentDescription("Chat options").performClick()
            onNodeWithText("Tags").performClick()
            onNodeWithText("Fees").performClick()
            waitForText("Tagged Fees")
            onNodeWithContentDescription("Chat options").performClick()
            onNodeWithText("WhatsApp template").performClick()
            waitForText("Fee reminder")
            onNodeWithText("Fee reminder").performClick()
            // The template's Value field fills its placeholder; the message sent next ends with "1
            // January".
            onNodeWithText("Value").performTextInput("1 January")
            onNodeWithText("Send").performClick()
            waitForText("instalment is due on 1 January.")
            onNodeWithContentDescription("Chat options").performClick()
            onNodeWithText("Link to a student").performClick()
            onNodeWithText("Find a student").performTextInput("Bik")
            waitForText("Bikash Rai")
            onNodeWithContentDescription("Link to this student").performClick()
            onNodeWithText("Link").performClick()
            // Linking navigates by calling goChat with the student's chat, whose title is the
            // student's name.
            waitUntil(timeoutMillis = 30_000) { open?.second == "Bikash Rai" }
            waitForText("Is my admission done?")
            onNodeWithContentDescription("Chat options").performClick()
            onNodeWithText("Unlink this number").performClick()
            onNodeWithText("Unlink").performClick()
            // Unlinking leaves this composition on the student's chat; only the banner changes.
            waitForText("Unlinked: two chats again")
        }
        // The last chat goChat switched to is still open, so its id is the student's chat id.
        assertEquals("oc-u-3002", open?.first)
    }
}

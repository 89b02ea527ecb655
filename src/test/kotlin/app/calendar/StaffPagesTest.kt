/*
 * Drives the HR staff pages through HrScreens.HrRouteScreen with a Koin graph of networkModule and
 * calendarModule, against the BackendStub that signIn starts and signs one account into. Each test
 * fixes the route and record id, then waits up to 30 seconds for text fetched from the backend. It
 * then clicks and checks either the screen or the navigation callback. The second lambda of
 * ScreenCallbacks receives the page name and id a screen asks to open, so tests record those calls
 * to check routing. signIn must run before runComposeUiTest, and stop() shuts the backend down
 * after every test through the shared stub field.
 */
package app.calendar

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.hr.calendarModule
import network.networkModule
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import stubs.BackendStub
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList
import testing.signInOnStandIn
import testing.stopStandIn
import testing.waitForText

/** The staff pages of the HR section against the stand-in, as HrRouteScreen opens them. */
@OptIn(ExperimentalTestApi::class)
class StaffPagesTest {

    /**
     * A fresh temporary folder per test, handed to signInOnStandIn together with the test's label.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Set only by signIn, which every test calls first, so stop() finds it set.
     */
    private lateinit var stub: BackendStub

    @AfterEach
    fun stop() {
        // Runs after every test, whether it passed or failed, so one test's backend is gone before
        // the next test signs in.
        stopStandIn(stub)
    }

    private fun signIn(phone: String, password: String) {
        stub = signInOnStandIn("staff-pages-test", dir, phone, password)
    }

    @Test
    fun `my work profile shows the record and opens my requests`() {
        // A staff account that leads no one; the request, team, documents and edit tests sign in
        // with the same account.
        signIn("9800000005", "maya@1234")
        // Collects each page name the profile screen asks to open; the id argument is dropped
        // here.
        val opened = mutableListOf<String>()
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    // The route is fixed at profile, so a click that asks for another page only
                    // lands in opened and the screen stays where it is.
                    AppTheme { HrScreens.HrRouteScreen("profile", null, ScreenCallbacks({}, { page, _ -> opened += page })) }
                }
            }
            // The probation status comes from the backend, so the test waits for it before
            // checking the rest of the record.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("On probation")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Office assistant · Reports to Ram Karki").assertExists()
            onNodeWithText("My requests").performClick()
            // Exactly one navigation request, to the requests page, shows that the button routes
            // to another page rather than drawing the list itself.
            assertEquals(listOf("requests"), opened)
        }
    }

    @Test
    fun `the lead approves a request waiting for him`() {
        signIn("9800000002", "ram#teach1")
        val opened = mutableListOf<Pair<String, String?>>()
        runComposeUiTest {
            // The route is held in Compose state so that a navigation request redraws
            // HrRouteScreen on the new page. For example, tapping the card sets it to request and
            // rq-101, and the screen becomes that request's page.
            val page = androidx.compose.runtime.mutableStateOf("approvals" to null as String?)
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    // Each navigation request is both recorded and applied, so the list can really
                    // open the request it shows.
                    AppTheme { HrScreens.HrRouteScreen(page.value.first, page.value.second, ScreenCallbacks({}, { p, id -> opened += p to id; page.value = p to id })) }
                }
            }
            // The approvals list is filled from the backend; the two-day leave card is the request
            // this test acts on.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Leave: 2 days")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Leave: 2 days").performClick()
            // Approve appears only after the route has switched to the request's page and that
            // page has loaded.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Approve")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Approve").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Approved")).fetchSemanticsNodes().isNotEmpty() }
            // Only the card's tap navigates: approving stays on the request page, so the record
            // holds one entry, the request page with its id.
            assertEquals(listOf<Pair<String, String?>>("request" to "rq-101"), opened)
        }
    }

    @Test
    fun `my waiting request is taken back`() {
        signIn("9800000005", "maya@1234")
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    // Opens the request's page straight from its id, with no list in between; the
                    // callback does nothing because no navigation is expected.
                    AppTheme { HrScreens.HrRouteScreen("request", "rq-101", ScreenCallbacks({}, { _, _ -> })) }
                }
            }
            waitForText("Take it back")
            onNodeWithText("Take it back").performClick()
            // The status line, naming who took the request back, only appears once the backend has
            // answered the take-back.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Taken back · Maya Tamang")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun `my team shows my lead, who opens a call`() {
        signIn("9800000005", "maya@1234")
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    AppTheme { HrScreens.HrRouteScreen("team", null, ScreenCallbacks({}, { _, _ -> })) }
                }
            }
            // The lead's entry comes from the backend and is listed under the My lead heading.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Ram Karki")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("My lead").assertExists()
            onNodeWithText("Ram Karki").performClick()
            // The lead's number is checked right after the click, with no wait for the backend.
            onNodeWithText("9800000002").assertExists()
        }
    }

    @Test
    fun `the lead shares the report of the days he picks on the people he leads`() {
        signIn("9800000002", "ram#teach1")
        // A CopyOnWriteArrayList, so the polling waitUntil can read it while the clipboard writes
        // to it.
        val copied = CopyOnWriteArrayList<String>()
        // Reads return nothing and each copy is recorded as plain text, so the shared report can
        // be checked without the system clipboard.
        val clipboard = object : ClipboardManager {
            override fun getText(): AnnotatedString? = null
            override fun setText(annotatedString: AnnotatedString) { copied += annotatedString.text }
        }
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    // Provided around the whole screen, so the report's share step copies into the
                    // fake rather than the real clipboard.
                    CompositionLocalProvider(LocalClipboardManager provides clipboard) {
                        AppTheme { HrScreens.HrRouteScreen("team", null, ScreenCallbacks({}, { _, _ -> })) }
                    }
                }
            }
            // Waits for both the team member and the share button, because the report covers the
            // people the lead leads.
            waitUntil(timeoutMillis = 30_000) {
                onAllNodes(hasText("Maya Tamang")).fetchSemanticsNodes().isNotEmpty() &&
                    onAllNodes(hasText("Share report")).fetchSemanticsNodes().isNotEmpty()
            }
            onNodeWithText("Share report").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("From") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            // LocalDate.toString gives the ISO form yyyy-MM-dd, and that text is typed into the
            // From field as ten days before today.
            onNode(hasText("From") and hasSetTextAction()).performTextReplacement(LocalDate.now().minusDays(10).toString())
            onNodeWithText("Share").performClick()
            // Sharing should copy once, and single() in the check fails if nothing, or more than
            // one text, was copied.
            waitUntil(timeoutMillis = 30_000) { copied.isNotEmpty() }
            // The address change was asked 20 days ago, before the days picked.
            assertTrue("Maya Tamang: 1 request(s)\n  Leave: 2 days (pending)" in copied.single(), copied.single())
        }
    }

    @Test
    fun `my documents list what the office keeps, open one and remove an unchecked one`() {
        signIn("9800000005", "maya@1234")
        // Every address the screen hands to the UriHandler, collected instead of being opened on
        // the desktop.
        val links = CopyOnWriteArrayList<String>()
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    CompositionLocalProvider(LocalUriHandler provides object : UriHandler { override fun openUri(uri: String) { links += uri } }) {
                        AppTheme { HrScreens.HrRouteScreen("documents", null, ScreenCallbacks({}, { _, _ -> })) }
                    }
                }
            }
            // Both documents must be listed before the test opens one and removes the other.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Driving licence")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Citizenship").performClick()
            // The link is matched only on its ending, so the backend's host and port do not
            // matter.
            waitUntil(timeoutMillis = 30_000) { links.any { it.endsWith("/files/hr/doc-1") } }
            // The first Remove asks for confirmation, and the second click, inside that
            // confirmation, removes the document.
            onNodeWithText("Remove").performClick()
            onNodeWithText("Remove this document?").assertExists()
            onNodeWithText("Remove").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Removed.")).fetchSemanticsNodes().isNotEmpty() }
            // After removal the document is gone from the list, not merely marked as removed.
            onNodeWithText("Driving licence").assertDoesNotExist()
        }
    }

    @Test
    fun `asking for a change refuses an empty phone, then saves the phone and sends the address for approval`() {
        signIn("9800000005", "maya@1234")
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    AppTheme { HrScreens.HrRouteScreen("edit", null, ScreenCallbacks({}, { _, _ -> })) }
                }
            }
            // Waits for the editable address field, which appears once the form has loaded.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Current address") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            // The first editable field matching Phone is cleared so that the save runs into the
            // empty-phone check.
            onAllNodes(hasText("Phone") and hasSetTextAction())[0].performTextReplacement("")
            // The address is changed too, so the later save carries one field that saves at once
            // and one that waits for approval.
            onNode(hasText("Current address") and hasSetTextAction()).performTextReplacement("Bhaktapur")
            // The form scrolls, so Save is brought into view before it is clicked.
            onNode(hasScrollAction()).performScrollToNode(hasText("Save"))
            onNodeWithText("Save").performClick()
            // The empty phone stops the save and shows this message.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Phone cannot be empty.")).fetchSemanticsNodes().isNotEmpty() }
            // Scrolls back to the top so the Phone field is composed again and can be found.
            onNode(hasScrollAction()).performScrollToIndex(0)
            onAllNodes(hasText("Phone") and hasSetTextAction())[0].performTextReplacement("9800000055")
            onNode(hasScrollAction()).performScrollToNode(hasText("Save"))
            onNodeWithText("Save").performClick()
            // substring = true lets these parts match inside a longer result text.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Phone: saved", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Waiting for approval: Current address: Bhaktapur", substring = true).assertExists()
        }
    }
}

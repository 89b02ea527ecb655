/*
 * Drives the staff screens in Compose UI tests, each inside its own KoinApplication with the
 * network and staff modules, after signInOnStandIn has started a BackendStub and stored a staff
 * login. The StaffActions callbacks are replaced by recorders (a back counter, a page triple, a
 * list of opened links), so navigation can be asserted without the app shell. After the UI part,
 * two tests reuse the EnrollRepository captured from the composition to check the stub's state
 * directly. stopStandIn runs after each test to stop the Koin, reset the main dispatcher and stop
 * the stub.
 */
package staff.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.staff.EnrollRepository
import com.selvario.staff.StaffStudent
import com.selvario.staff.staffModule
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
import kotlin.test.assertTrue
import testing.signInOnStandIn
import testing.stopStandIn
import testing.waitForText

/** The staff tools' payment review against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class StaffToolsTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    @AfterEach
    fun stop() {
        stopStandIn(stub)
    }

    @Test
    fun `a payment proof is refused a reject without reason, then approved`() {
        stub = signInOnStandIn("staff-tools-test", dir, "9800000005", "maya@1234")
        var backs = 0
        // Captured from inside the composition so the repository can still be called after
        // runComposeUiTest returns.
        var repository: EnrollRepository? = null
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, staffModule) }) {
                    repository = org.koin.compose.koinInject()
                    AppTheme {
                        staffRouteScreen("payment", "pay-1", null, StaffActions({ backs++ }, { _, _, _ -> }, { _, _ -> }, {}))
                    }
                }
            }
            waitForText("Sita Gurung")
            onNodeWithTag("review_reject").performClick()
            // Rejecting without a reason must show the validation message and must not navigate
            // back, so backs stays 0.
            waitForText("Say why the payment is rejected.")
            assertEquals(0, backs)
            // Replaces the proposed amount before approving; approval is expected to call the back
            // action exactly once.
            onNodeWithTag("review_amount").performTextReplacement("9000")
            onNodeWithTag("review_approve").performClick()
            waitUntil(timeoutMillis = 30_000) { backs == 1 }
        }
        // After the approval, only pay-2 is expected to remain in the repository's payment list.
        assertEquals(listOf("pay-2"), runBlocking { repository!!.payments() }?.map { it.id })
    }

    @Test
    fun `a payment proof that can't be loaded says so and offers another try`() {
        stub = signInOnStandIn("staff-tools-test", dir, "9800000005", "maya@1234")
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, staffModule) }) {
                    // The payment id is one the stub is expected not to know, so the screen should
                    // show its load error and a retry.
                    AppTheme { staffRouteScreen("payment", "pay-404", null, StaffActions({}, { _, _, _ -> }, { _, _ -> }, {})) }
                }
            }
            waitForText("Could not load this payment")
            onNodeWithText("Try again").assertExists()
        }
    }

    @Test
    fun `the staff pages start a class meeting, list courses, papers, refunds and payouts, and enrol with a proof photo`() {
        stub = signInOnStandIn("staff-pages-test", dir, "9800000005", "maya@1234")
        val opened = java.util.concurrent.CopyOnWriteArrayList<String>()
        var repository: EnrollRepository? = null
        runComposeUiTest(StandardTestDispatcher()) {
            setContent {
                // The current page (route and two optional arguments) lives in Compose state, so
                // the navigate callback swaps the screen and the back callback returns it to home.
                var page by remember { mutableStateOf(Triple<String, String?, String?>("home", null, null)) }
                KoinApplication(application = { modules(networkModule, staffModule) }) {
                    repository = org.koin.compose.koinInject()
                    // Links the screen opens are collected in opened instead of being launched, so
                    // the test can wait for the meeting link.
                    CompositionLocalProvider(LocalUriHandler provides object : UriHandler { override fun openUri(uri: String) { opened += uri } }) {
                        AppTheme {
                            staffRouteScreen(page.first, page.second, page.third,
                                StaffActions({ page = Triple("home", null, null) }, { p, t, s -> page = Triple(p, t, s) }, { _, _ -> }, {}))
                        }
                    }
                }
            }
            // Waits for a home card, taps it by its staff_ tag and waits for text that the opened
            // page should show.
            fun open(card: String, shows: String) {
                waitForText(card)
                onNodeWithTag("staff_$card").performClick()
                waitForText(shows)
            }
            open("My classes", "Physics 12 · Optics")
            onNodeWithText("Physics 12 · Optics").performClick()
            waitUntil(timeoutMillis = 30_000) { "https://meet.example/j/55120" in opened }
            onNodeWithContentDescription("Back").performClick()
            open("Courses I teach", "Your share 30%")
            onNodeWithContentDescription("Back").performClick()
            open("Papers to check", "Optics chapter test")
            onNodeWithText("Optics chapter test").performClick()
            waitForText("With Ram")
            onNodeWithContentDescription("Back").performClick()
            open("Sales", "Sita Gurung")
            onNodeWithTag("sales_refunds").performClick()
            waitForText("Laxmi Bista")
            // Switching to refunds must also drop the sales rows, so the test waits until the name
            // from the sales list is no longer shown.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Sita Gurung", substring = true)).fetchSemanticsNodes().isEmpty() }
            onNodeWithContentDescription("Back").performClick()
            open("Payouts", "Bank transfer")
            onNodeWithContentDescription("Back").performClick()
            open("Enrol a student", "Student name or phone")
            onNodeWithTag("enroll_student").performTextInput("Anita")
            waitForText("Anita Shrestha")
            onNodeWithText("Anita Shrestha").performClick()
            waitForText("Maths booster")
            onNodeWithText("Maths booster").performClick()
            waitForText("Monthly · 2500")
            onNodeWithText("Monthly · 2500").performClick()
            onNodeWithTag("enroll_paid").performTextInput("2500")
            onNodeWithTag("enroll_submit").performClick()
            // Submitting without a proof is expected to stop at this message.
            waitForText("Add a photo of the payment proof.")
        }
        // The photo comes from the system's file picker, which a test cannot drive: the page's submit runs with one picked.
        val repo = repository!!
        // Fetches the same course and its first plan through the repository, as the page would
        // pass them to the submit.
        val product = runBlocking { repo.products("course") }!!.first { it.id == "c-math" }
        // The draft sits in a state holder that is also passed in, so the coroutine's updates can
        // be read back from holder.value.
        val holder = mutableStateOf(EnrollDraft(paid = "2500", proof = byteArrayOf(1, 2, 3)))
        runBlocking { EnrollSubmitCoroutine(holder.value, StaffStudent("st-3", "Anita Shrestha"), product, product.plans.first(), repo, holder).runSuspend(this) }
        // A successful submit is expected to record the created transaction id and to mark both
        // the enrolment and the proof upload as done.
        assertEquals("tx-1001", holder.value.transactionId)
        assertTrue(holder.value.done && holder.value.proofSaved)
    }
}

/*
 * Opens the attendance screens under networkModule and attendanceModule. Each test is signed in as
 * a student or a teacher through signIn, against a BackendStub that stop closes. The tests cover
 * the student's class list and its class-code callback, approving a team member's leave, marking a
 * roll row as excused in an 800 by 600 window, and the batch picker's search and Change button.
 */
package app.attendance.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.runDesktopComposeUiTest
import androidx.compose.ui.unit.dp
import app.style.AppTheme
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.attendanceModule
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

/** The student's, the manager's and the teacher's attendance pages against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class AttendancePagesTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    /**
     * Every test passes the same app name to signInOnStandIn; the returned stub is kept so stop
     * can close it.
     */
    private fun signIn(phone: String, password: String) {
        stub = signInOnStandIn("attendance-pages-test", dir, phone, password)
    }

    @AfterEach
    fun stop() {
        stopStandIn(stub)
    }

    @Test
    fun `a student's classes offer the class code`() {
        signIn("9800000001", "asha@1234")
        // Counts calls of the third argument, the class-code callback, which the button must call
        // exactly once.
        var codes = 0
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, attendanceModule) }) {
                    AppTheme { classAttendanceScreen(null, {}, { codes++ }) }
                }
            }
            waitForText("Optics: mirrors")
            onNodeWithText("in the last 30 days", substring = true).assertExists()
            onNodeWithText("Enter class code").performClick()
            assertEquals(1, codes)
        }
    }

    @Test
    fun `a manager approves the team's leave`() {
        signIn("9800000002", "ram#teach1")
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, attendanceModule) }) {
                    AppTheme { teamScreen(NavCallbacks({}, { _, _ -> })) }
                }
            }
            waitForText("Hari Thapa: Casual leave")
            onAllNodesWithText("Approve")[0].performClick()
            waitForText("Approved.")
            // Approving removes the request from the waiting list, so the test waits until no node
            // shows that row.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Hari Thapa: Casual leave")).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun `a teacher marks the roll at the window's start size`() {
        signIn("9800000002", "ram#teach1")
        var model: AttendanceViewModel? = null
        // A desktop window 800 by 600 pixels in size, against which the roll's buttons are
        // measured.
        runDesktopComposeUiTest(800, 600) {
            setContent {
                KoinApplication(application = { modules(networkModule, attendanceModule) }) {
                    model = org.koin.compose.koinInject()
                    AppTheme { AttendanceRouteScreen("class", "cs-104", NavCallbacks({}, { _, _ -> })) }
                }
            }
            waitForText("Asha Rai")
            // The first node reading E must be at least 34 dp wide, and its right edge must lie
            // inside the 800 px window, so the button is neither squeezed nor cut off.
            val excused = onAllNodesWithText("E")[0]
            excused.assertWidthIsAtLeast(34.dp)
            assertTrue(excused.fetchSemanticsNode().boundsInRoot.right <= 800f)
            excused.performClick()
            // The click counts only once the AttendanceViewModel injected into the composition has
            // a doorInfo row with status excused.
            waitUntil(timeoutMillis = 30_000) { model!!.doorInfo.value.rows.any { it.status == "excused" } }
        }
    }

    @Test
    fun `after a batch is picked from a search, Change offers every batch again`() {
        signIn("9800000002", "ram#teach1")
        runDesktopComposeUiTest(800, 900) {
            setContent {
                KoinApplication(application = { modules(networkModule, attendanceModule) }) {
                    AppTheme { AttendanceRouteScreen("new-class", null, NavCallbacks({}, { _, _ -> })) }
                }
            }
            waitForText("Mathematics, Grade 11")
            // Typing phys into the first text field filters the batch list; the test waits for the
            // Mathematics batch to disappear before it picks the physics batch.
            onAllNodes(hasSetTextAction())[0].performTextInput("phys")
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Mathematics, Grade 11")).fetchSemanticsNodes().isEmpty() }
            onNodeWithText("Physics, Grade 12 morning").performClick()
            // Change must show the full list again, search filter included, so the Mathematics
            // batch reappears.
            onNodeWithText("Change").performClick()
            waitForText("Mathematics, Grade 11")
        }
    }
}

package app.attendance.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.attendance.attendanceModule
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

/** The student's and the manager's attendance pages against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class AttendancePagesTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    private fun signIn(phone: String, password: String) {
        FileStorage.init("attendance-pages-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        val koin = koinApplication { modules(networkModule) }
        runBlocking { koin.koin.get<AuthApi>().login(phone, null, password) }
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
    }

    @AfterEach
    fun stop() {
        stopKoin()
        Dispatchers.resetMain()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    private fun ComposeUiTest.waitForText(text: String) {
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `a student's classes offer the class code`() {
        signIn("9800000001", "asha@1234")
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
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Hari Thapa: Casual leave")).fetchSemanticsNodes().isEmpty() }
        }
    }
}

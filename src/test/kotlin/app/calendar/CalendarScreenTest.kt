/*
 * Opens the HR calendar and the home HR cards under networkModule and calendarModule, after
 * logging in once through a separate short-lived Koin application. Each test starts a BackendStub
 * on a free port and points the selvario.api.url system property at it. stop undoes all three:
 * Koin, the stub and the property. Taps are recorded through the screens' callbacks and compared
 * with the expected pages.
 */
package app.calendar

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.hr.calendarModule
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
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
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals

/** The HR calendar against the stand-in, as the HR section opens it. */
@OptIn(ExperimentalTestApi::class)
class CalendarScreenTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    @AfterEach
    fun stop() {
        // Ends any global Koin context before stopping the stub and clearing the URL, so the next
        // test builds its own.
        stopKoin()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `the month shows its BS months, the week the day's entries and plan lines, a plan line opens its plan`() {
        FileStorage.init("calendar-screen-test", dir)
        // Port 0 lets the stub take any free port, which is then read back from stub.port.
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        // A Koin application with networkModule alone, used only to log in; its primary HttpClient
        // and the application are closed before the screen builds its own.
        val koin = koinApplication { modules(networkModule) }
        runBlocking { koin.koin.get<AuthApi>().login("9800000002", null, "ram#teach1") }
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        val opened = mutableListOf<Pair<String, String?>>()
        // The expected header is today's month in Kathmandu time, as a full month name and year in
        // US English, so it does not depend on the machine's zone or locale.
        val month = LocalDate.now(ZoneId.of("Asia/Kathmandu")).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US))
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    // The page callback records each page and id the screen asks to open.
                    AppTheme { HrScreens.HrRouteScreen("calendar", null, ScreenCallbacks({}, { page, id -> opened += page to id })) }
                }
            }
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(month)).fetchSemanticsNodes().isNotEmpty() }
            // The month's BS months, from the stand-in's BS table.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("208", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithContentDescription("Week").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Staff meeting")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Waves: standing waves").performClick()
            // Opening the week entry shows its plan link; tapping it must request page plan with
            // id pl-phy12 and nothing else.
            onNodeWithText("From the plan", substring = true).performClick()
            assertEquals<List<Pair<String, String?>>>(listOf("plan" to "pl-phy12"), opened)
        }
    }

    @Test
    fun `the home HR cards show today and the waiting requests and open their pages`() {
        FileStorage.init("calendar-home-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        val koin = koinApplication { modules(networkModule) }
        runBlocking { koin.koin.get<AuthApi>().login("9800000002", null, "ram#teach1") }
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        val opened = mutableListOf<String>()
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, calendarModule) }) {
                    AppTheme { HrStaffCards { opened += it } }
                }
            }
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Staff meeting", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            // The approvals card must count one waiting request.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("1 waiting")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Staff meeting", substring = true).performClick()
            onNodeWithText("My work").performClick()
            // The today card opens the calendar and My work opens approvals, in that order.
            assertEquals(listOf("calendar", "approvals"), opened)
        }
    }
}

package staff.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.staff.EnrollRepository
import com.selvario.staff.staffModule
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

/** The staff tools' payment review against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class StaffToolsTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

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
    fun `a payment proof is refused a reject without reason, then approved`() {
        FileStorage.init("staff-tools-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        val login = koinApplication { modules(networkModule) }
        runBlocking { login.koin.get<AuthApi>().login("9800000005", null, "maya@1234") }
        login.koin.get<HttpClient>(primaryClientQualifier()).close()
        login.close()
        var backs = 0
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
            waitForText("Say why the payment is rejected.")
            assertEquals(0, backs)
            onNodeWithTag("review_amount").performTextReplacement("9000")
            onNodeWithTag("review_approve").performClick()
            waitUntil(timeoutMillis = 30_000) { backs == 1 }
        }
        assertEquals(listOf("pay-2"), runBlocking { repository!!.payments() }?.map { it.id })
    }
}

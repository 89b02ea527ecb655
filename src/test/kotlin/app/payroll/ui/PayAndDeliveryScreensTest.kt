package app.payroll.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.goods.goodsModule
import com.selvario.payroll.payrollModule
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import delivery.DeliveryScreen
import delivery.myDeliveriesScreen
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

/** The pay list and the deliveries list against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class PayAndDeliveryScreensTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    private fun signIn(phone: String, password: String) {
        FileStorage.init("hr-screens-test", dir)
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
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `the payslips open one slip`() {
        signIn("9800000002", "ram#teach1")
        val opened = mutableListOf<Pair<String, String?>>()
        var page by mutableStateOf<Pair<String, String?>>("payslips" to null)
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, payrollModule) }) {
                    AppTheme {
                        PayrollRouteScreen(page.first, page.second, NavigationHandlers({}, { target, id ->
                            opened += target to id
                            page = target to id
                        }))
                    }
                }
            }
            waitForText("Payslip of November 2025")
            onNodeWithText("My incentive").assertExists()
            onNodeWithText("Payslip of November 2025").performClick()
            waitForIdle()
            assertEquals(listOf<Pair<String, String?>>("payslip" to "ps-202511"), opened)
            waitForText("Net pay")
            onNodeWithText("Download PDF").assertExists()
        }
    }
}

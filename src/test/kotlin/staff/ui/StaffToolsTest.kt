package staff.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.staff.EnrollRepository
import com.selvario.staff.staffModule
import kotlinx.coroutines.runBlocking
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

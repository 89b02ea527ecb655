package app.payroll.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.goods.goodsModule
import com.selvario.payroll.payrollModule
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import delivery.DeliveryAddressScreen
import delivery.DeliveryScreen
import delivery.myDeliveriesScreen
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

/** The pay list, a delivery and its address page against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class PayAndDeliveryScreensTest {

    /**
     * A fresh temporary directory per test, handed to signInOnStandIn.
     */
    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    /**
     * Every test must call this first, because stop() reads stub.
     */
    private fun signIn(phone: String, password: String) {
        stub = signInOnStandIn("hr-screens-test", dir, phone, password)
    }

    @AfterEach
    fun stop() {
        stopStandIn(stub)
    }

    @Test
    fun `the payslips open one slip`() {
        signIn("9800000002", "ram#teach1")
        // Records every navigation request in order, so the test can check that exactly one was
        // made.
        val opened = mutableListOf<Pair<String, String?>>()
        var page by mutableStateOf<Pair<String, String?>>("payslips" to null)
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, payrollModule) }) {
                    AppTheme {
                        // The navigate callback both records the target and makes it the shown
                        // page, so the same composition moves on to the slip.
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
            // Lets the click's navigation run before the recorded list is checked.
            waitForIdle()
            // One request only, to the "payslip" route with that slip's id.
            assertEquals(listOf<Pair<String, String?>>("payslip" to "ps-202511"), opened)
            waitForText("Net pay")
            onNodeWithText("Download PDF").assertExists()
        }
    }

    @Test
    fun `a delivery says connecting while the stand-in is stopped`() {
        signIn("9800000001", "asha@1234")
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, goodsModule) }) {
                    AppTheme { DeliveryScreen("sh-101", {}, {}) }
                }
            }
            waitForText("Physics XI book set")
            // Stops the backend while the delivery is on screen; the screen must then report that
            // it is reconnecting.
            stub.stop()
            waitForText("Connecting…")
        }
    }

    @Test
    fun `an address given from a delivery shows on it`() {
        signIn("9800000001", "asha@1234")
        // Plain state outside setContent; the address page's done callback clears it and the test
        // waits on it.
        var addressPage by mutableStateOf(false)
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, goodsModule) }) {
                    AppTheme {
                        // As the graph swaps them: the delivery page goes once the address page is in.
                        if (addressPage) DeliveryAddressScreen("sh-101") { addressPage = false }
                        else DeliveryScreen("sh-101", {}, { addressPage = true })
                    }
                }
            }
            waitForText("Add address")
            onNodeWithText("Add address").performClick()
            waitForText("Put a pin")
            // The address page's text fields are taken in order: the first holds the address, the
            // second the phone.
            onAllNodes(hasSetTextAction())[0].performTextInput("House 4, Lakeside, Pokhara")
            onAllNodes(hasSetTextAction())[1].performTextInput("9800000001")
            onNodeWithText("Save").performClick()
            // Saving calls the address page's callback, which brings the delivery page back.
            waitUntil(timeoutMillis = 30_000) { !addressPage }
            // The delivery page, composed again, shows the saved address.
            waitForText("House 4, Lakeside, Pokhara")
        }
    }
}

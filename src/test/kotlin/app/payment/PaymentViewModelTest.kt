package app.payment

import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** The payment screen's view model against the billing stand-in, which answers every payment unpaid. */
class PaymentViewModelTest {

    /**
     * A fresh temporary directory per test, used by StandInKoin for its storage.
     */
    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    /**
     * Runs before each test: the view models are built on the signed-in client, so login must
     * finish before loaded() is called.
     */
    @BeforeEach
    fun start() = runBlocking {
        standIn = StandInKoin("payment-test", dir)
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        // runBlocking returns its block's last value, and JUnit lifecycle methods must return
        // nothing, so the block ends in Unit.
        Unit
    }

    @AfterEach
    fun stop() = standIn.close()

    /**
     * The view model loads by itself once built; this waits up to 10 seconds for isLoading to turn
     * false and throws a timeout otherwise, so every test starts from loaded state.
     */
    private suspend fun loaded(): PaymentViewModel {
        val vm = PaymentViewModel(standIn.koin.get(primaryClientQualifier()), "c-101", "1999.0", "COURSE")
        withTimeout(10_000) { vm.uiState.first { !it.isLoading } }
        return vm
    }

    @Test
    fun `a locked course shows its gateways and its offer price`() = runBlocking {
        val state = loaded().uiState.value
        assertEquals(listOf("esewa", "khalti", "whatsapp", "call", "manual"), state.gateways?.map { it.channel })
        val price = assertNotNull(state.price)
        val ways = state.gateways!!.mapNotNull { it.channel }
        // With these gateways, the payable amount equals the list price passed in as "1999.0".
        assertEquals(1999.0, PaymentHelper.payableAmount(price, ways))
        assertTrue(PaymentHelper.offerEndLabel(price.offer?.endDateTime, System.currentTimeMillis())!!.startsWith("Offer ends in 2d 23:"))
        // With nothing picked yet, the selected gateway is "manual", the last of the listed
        // channels.
        assertEquals("manual", state.selectedGateway?.channel)
    }

    @Test
    fun `eSewa runs splash, log-in and confirm, is refused, and nothing is paid`() = runBlocking {
        val client = standIn.koin.get<HttpClient>(primaryClientQualifier())
        val vm = loaded()
        vm.onGatewayClicked(com.selvario.models.PaymentChannelType.ESEWA)
        // Clicking eSewa emits an Action whose params carry the order; the test reads them the way
        // navigation would.
        val start = withTimeout(10_000) { vm.events.first() } as events.AppEvent.Action
        assertEquals(events.ActionType.START_ESEWA_PAYMENT, start.type)
        val order = start.params
        // Builds the splash view model from the order; its first event takes the flow to the login
        // step.
        val splash = app.esewa.viewmodel.EsewaViewModel(client, com.selvario.home.navigation.EsewaPaymentFlow(
            order.getValue("merchantId"), "", false, order.getValue("amount"), order.getValue("productName"),
            order.getValue("productId"), order.getValue("callbackUrl"), order.getValue("url"),
        ))
        val toLogin = (withTimeout(10_000) { splash.events.first() } as app.events.UiEvent.NavigateToLogin).params
        val login = app.esewa.viewmodel.EsewaLoginViewModel(client, com.selvario.home.navigation.EsewaLogin(
            toLogin.getValue("merchantAuthToken"), toLogin.getValue("amount"), toLogin.getValue("productName"),
            toLogin.getValue("productId"), toLogin.getValue("callbackUrl"), toLogin.getValue("environment"), "",
        ))
        // The first login goes out with both fields empty and must be refused with the prompt
        // checked next.
        login.login()
        assertEquals("Enter your eSewa ID and password.", login.uiState.value.error?.message)
        // Cleared first, so any error seen after the second login belongs to that login.
        login.clearError()
        login.onEsewaIdChange("9806800001")
        login.onPasswordChange("1122")
        login.login()
        // The second login succeeds and emits a session, from which the confirm view model is
        // built.
        val confirm = app.esewa.viewmodel.EsewaConfirmViewModel(client, withTimeout(10_000) { login.sessions.first() })
        assertEquals("Loksewa Kharidar Complete", confirm.productName)
        // The OTP is entered only once the confirm step's response has arrived.
        withTimeout(10_000) { confirm.uiState.first { it.response != null } }
        confirm.updateOtp("123456")
        confirm.confirmPayment()
        val refused = withTimeout(10_000) { confirm.uiState.first { it.error != null } }.error!!.message!!
        assertTrue(refused.startsWith("eSewa did not complete this payment"))
        // Dismissing the refusal dialog emits the PaymentResult event read next.
        confirm.dismissErrorDialog()
        val result = withTimeout(10_000) { confirm.events.first() } as app.esewa.viewmodel.EsewaConfirmEvent.PaymentResult
        assertFalse(result.isSuccess)
        // Passes the refused invoice back; the payment view model shows the same refusal text and
        // is not marked paid.
        vm.onEsewaPaymentFailed(result.invoiceNumber)
        assertEquals(refused, vm.uiState.value.verificationMessage)
        assertFalse(vm.uiState.value.isPaymentSuccessful)
    }

    @Test
    fun `a manual payment's screenshot waits for the office's check`() = runBlocking {
        val vm = loaded()
        vm.openManualChannel(vm.uiState.value.selectedGateway!!.manualChannels!!.first())
        // Ten bytes sent as the screenshot image.
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10, 0, 0)
        vm.submitManualPayment("bank", "Bank transfer", "TX-42", png)
        // Waits for success or an error, so a failed upload ends the wait at once instead of at
        // the timeout.
        val state = withTimeout(10_000) { vm.uiState.first { it.isManualPaymentSubmitted || it.manualPaymentError != null } }
        assertEquals("pending_review", state.manualAccount)
        assertFalse(state.isPaymentSuccessful)
        // Seen again when the screen reopens.
        assertEquals("pending_review", loaded().uiState.value.manualAccount)
    }
}

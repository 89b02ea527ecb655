/*
 * Holds the payment screen's state for one item and talks to the payment endpoints. It loads the
 * gateways on creation. A tap on a gateway goes to one of four paths: a link, a phone-call event,
 * the manual sheet, or a server call. Checkout and the eSewa and Apple verifications share one
 * verify step, which turns the server's answer into success, a URL to open, or a message. One-shot
 * actions go to the screen through a buffered channel. The screen reports back through
 * onUrlOpened, stopWaitingForRazorpay and the dismiss methods.
 */
package app.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.misc.enrollCall
import com.selvario.misc.toErrorData
import com.selvario.models.ErrorData
import com.selvario.models.ManualPaymentChannel
import com.selvario.models.PaymentChannelType
import com.selvario.models.PaymentGateway
import com.selvario.models.PaymentPrice
import events.ActionType
import events.AppEvent
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

/** The gateways, price and manual-payment state the server gives for one item. */
@Serializable
data class PaymentGatewaysResponse(
    val price: PaymentPrice? = null,
    val gateways: List<PaymentGateway> = emptyList(),
    val manualSubmission: ManualSubmission? = null,
)

/** A manual payment sent earlier: "pending_review", "approved" or "rejected". */
@Serializable
data class ManualSubmission(val status: String, val rejectionReason: String? = null)

/** A payment's verification: "paid" only when the gateway confirmed it. */
@Serializable
data class PaymentVerification(val status: String, val message: String? = null, val url: String? = null)

/** What the payment screen shows. */
data class PaymentUiState(
    val isLoading: Boolean = true,
    val gateways: List<PaymentGateway>? = null,
    val price: PaymentPrice? = null,
    val error: ErrorData? = null,
    /** The manual gateway, whose channels the manual card lists. */
    val selectedGateway: PaymentGateway? = null,
    /** The status of the manual payment sent earlier (manualAccount) and why it was refused (manualNote). */
    val manualAccount: String? = null,
    val manualNote: String? = null,
    val isPaymentSuccessful: Boolean = false,
    val isVerifying: Boolean = false,
    val verificationMessage: String? = null,
    val pendingUrl: String? = null,
    val pendingUrlKey: Int = 0,
    val isWaitingForRazorpay: Boolean = false,
    val isManualSheetVisible: Boolean = false,
    val selectedManualChannel: ManualPaymentChannel? = null,
    val isSubmittingManualPayment: Boolean = false,
    val manualPaymentError: String? = null,
    val isManualPaymentSubmitted: Boolean = false,
)

/**
 * The payment screen's view model for one item ([itemId], [paymentType], [amount] as the course
 * page asked): loads its gateways and price, starts a gateway's payment and has the server verify
 * it, and sends manual payments (a screenshot of the transfer) for the office to check.
 */
class PaymentViewModel(
    private val client: HttpClient,
    private val itemId: String,
    private val amount: String,
    private val paymentType: String,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so fields that are not named keep their earlier
     * values.
     */
    private val _uiState = MutableStateFlow(PaymentUiState())
    val uiState: StateFlow<PaymentUiState> = _uiState.asStateFlow()

    /**
     * The buffer holds events until the screen collects them. With receiveAsFlow, each event goes
     * to one collector and is not replayed.
     */
    private val eventChannel = Channel<AppEvent>(Channel.BUFFERED)
    val events: Flow<AppEvent> = eventChannel.receiveAsFlow()

    init {
        // The state starts with isLoading true, which matches this load starting right away.
        getPaymentGateways()
    }

    fun getPaymentGateways() {
        // Clearing error lets a retry after a failure show loading instead of the old error.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = client.enrollCall<PaymentGatewaysResponse> {
                get("api/payments/gateways") {
                    // The query sends the same three route values the view model was built with.
                    // The amount goes as the string it was given.
                    parameter("itemId", itemId)
                    parameter("paymentType", paymentType)
                    parameter("amount", amount)
                }
            }
            when (result) {
                is EnrollResult.Success -> {
                    // A success without a body falls back to an empty response. The screen then
                    // gets no gateways, price or manual status, and no error.
                    val data = result.data ?: PaymentGatewaysResponse()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            gateways = data.gateways,
                            price = data.price,
                            selectedGateway = data.gateways.firstOrNull { g ->
                                PaymentChannelType.fromChannel(g.channel) == PaymentChannelType.MANUAL
                            },
                            manualAccount = data.manualSubmission?.status,
                            manualNote = data.manualSubmission?.rejectionReason,
                        )
                    }
                }
                is EnrollResult.Error -> _uiState.update {
                    it.copy(isLoading = false, error = result.toErrorData("Unable to Load Payment Methods"))
                }
            }
        }
    }

    fun onGatewayClicked(channel: PaymentChannelType) {
        // The gateway is looked up among the loaded ones. If it is missing, the WhatsApp, call and
        // manual cases do nothing, while eSewa and checkout go on without it.
        val gateway = _uiState.value.gateways?.firstOrNull { PaymentChannelType.fromChannel(it.channel) == channel }
        when (channel) {
            PaymentChannelType.WHATSAPP -> gateway?.contactNumber?.let { number ->
                openUrl("https://wa.me/" + number.filter(Char::isDigit))
            }
            PaymentChannelType.CALL -> gateway?.contactNumber?.let { number ->
                eventChannel.trySend(AppEvent.Action(ActionType.CALL_PHONE, mapOf("phoneNumber" to number)))
            }
            // Manual opens the sheet for the gateway's first manual channel. It does nothing if
            // the gateway has none.
            PaymentChannelType.MANUAL -> gateway?.manualChannels?.firstOrNull()?.let(::openManualChannel)
            PaymentChannelType.ESEWA -> startEsewaPayment()
            else -> checkout(channel)
        }
    }

    /**
     * eSewa runs in the app: the server gives the item's order (merchant, amount, product,
     * callback), which the screen hands to the eSewa flow; its result comes back to the screen.
     */
    private fun startEsewaPayment() {
        // isVerifying also covers fetching the eSewa order, and any earlier message is cleared.
        _uiState.update { it.copy(isVerifying = true, verificationMessage = null) }
        viewModelScope.launch {
            val result = client.enrollCall<Map<String, String>> {
                post("api/payments/esewa/initiate") {
                    contentType(ContentType.Application.Json)
                    setBody(mapOf("itemId" to itemId, "paymentType" to paymentType, "amount" to amount))
                }
            }
            when (result) {
                is EnrollResult.Success -> {
                    _uiState.update { it.copy(isVerifying = false) }
                    // A success with null data still starts the flow, with an empty map. Unlike
                    // trySend, send waits for buffer room inside the coroutine.
                    eventChannel.send(AppEvent.Action(ActionType.START_ESEWA_PAYMENT, result.data.orEmpty()))
                }
                is EnrollResult.Error -> _uiState.update {
                    // The fixed text is used only when the error has no message.
                    it.copy(isVerifying = false, verificationMessage = result.message ?: "eSewa could not be started.")
                }
            }
        }
    }

    /** Khalti, Razorpay, Apple and free enrolment: the server answers with the payment's state. */
    private fun checkout(channel: PaymentChannelType) {
        // The channel name is the one the server knows. The answer goes through verify, just like
        // an eSewa or Apple verification.
        verify("api/payments/checkout", mapOf("channel" to channel.channel))
    }

    fun verifyEsewaPayment(referenceId: String, amount: String, date: String) {
        // The screen calls this with the values the eSewa flow returned. This amount is sent
        // instead of the route's amount.
        verify("api/payments/esewa/verify", mapOf("referenceId" to referenceId, "amount" to amount, "date" to date))
    }

    fun onEsewaPaymentFailed(message: String) {
        // A failure reported by eSewa or Apple makes no server call; it only ends verifying and
        // shows the message.
        _uiState.update { it.copy(isVerifying = false, verificationMessage = message) }
    }

    fun verifyApplePurchase(orderId: String, transactionId: String) {
        verify("api/payments/apple/verify", mapOf("orderId" to orderId, "transactionId" to transactionId))
    }

    fun onApplePurchaseFailed(message: String) = onEsewaPaymentFailed(message)

    private fun verify(path: String, fields: Map<String, String>) {
        // Clearing the message keeps an older dialog from showing again while this request runs.
        _uiState.update { it.copy(isVerifying = true, verificationMessage = null) }
        viewModelScope.launch {
            val result = client.enrollCall<PaymentVerification> {
                post(path) {
                    contentType(ContentType.Application.Json)
                    // itemId and paymentType are added to every body. With Map plus, these replace
                    // any same-named keys in fields.
                    setBody(fields + mapOf("itemId" to itemId, "paymentType" to paymentType))
                }
            }
            // An Error gives a null verification, so errors always land in the last branch below.
            val verification = (result as? EnrollResult.Success)?.data
            _uiState.update {
                // Branch order matters: "paid" wins even when a URL comes too, then a URL, then a
                // message. For example, status "created" with a URL sets the URL to open and turns
                // on isWaitingForRazorpay, for any channel.
                when {
                    verification?.status == "paid" -> it.copy(isVerifying = false, isPaymentSuccessful = true)
                    verification?.url != null -> it.copy(
                        isVerifying = false, pendingUrl = verification.url, pendingUrlKey = it.pendingUrlKey + 1,
                        isWaitingForRazorpay = true,
                    )
                    else -> it.copy(
                        isVerifying = false,
                        verificationMessage = verification?.message ?: (result as? EnrollResult.Error)?.message
                            ?: "The payment was not completed.",
                    )
                }
            }
        }
    }

    private fun openUrl(url: String) {
        // Each open bumps the key, so a second tap on the same WhatsApp link still reaches the
        // screen.
        _uiState.update { it.copy(pendingUrl = url, pendingUrlKey = it.pendingUrlKey + 1) }
    }

    fun onUrlOpened() {
        // Only the URL is cleared; the key keeps counting, so later opens stay distinct.
        _uiState.update { it.copy(pendingUrl = null) }
    }

    fun stopWaitingForRazorpay() {
        // verify sets this flag whenever a URL comes back, and only the screen clears it.
        _uiState.update { it.copy(isWaitingForRazorpay = false) }
    }

    fun onVerificationDialogDismissed() {
        _uiState.update { it.copy(verificationMessage = null) }
    }

    fun openManualChannel(channel: ManualPaymentChannel) {
        _uiState.update {
            // Opening the sheet clears an error and a success left over from an earlier use of the
            // sheet.
            it.copy(isManualSheetVisible = true, selectedManualChannel = channel, manualPaymentError = null, isManualPaymentSubmitted = false)
        }
    }

    fun closeManualPaymentSheet() {
        // manualPaymentError is left as it is here; the next openManualChannel clears it.
        _uiState.update { it.copy(isManualSheetVisible = false, selectedManualChannel = null) }
    }

    /** Sends the screenshot of a manual payment; the office checks it before anything is paid. */
    fun submitManualPayment(method: String, channelLabel: String?, transactionId: String?, screenshot: ByteArray) {
        // Without a selected channel, which happens while the sheet is closed, the submission is
        // skipped.
        val channel = _uiState.value.selectedManualChannel ?: return
        _uiState.update { it.copy(isSubmittingManualPayment = true, manualPaymentError = null) }
        viewModelScope.launch {
            val result = client.enrollCall<ManualSubmission> {
                // The request is a multipart form. channelLabel is sent only when it is non-null,
                // and transactionId only when it is non-blank.
                submitFormWithBinaryData(
                    "api/payments/manual",
                    formData {
                        append("itemId", itemId)
                        append("paymentType", paymentType)
                        append("channelId", channel.id)
                        append("method", method)
                        channelLabel?.let { append("channelLabel", it) }
                        transactionId?.takeIf { it.isNotBlank() }?.let { append("transactionId", it) }
                        // The bytes are always labelled as a PNG named screenshot.png, whatever
                        // they hold.
                        append("screenshot", screenshot, Headers.build {
                            append(HttpHeaders.ContentType, "image/png")
                            append(HttpHeaders.ContentDisposition, "filename=\"screenshot.png\"")
                        })
                    },
                )
            }
            // On success the stored manual status and reason are replaced by the server's answer.
            // The sheet stays open showing success until it is dismissed.
            _uiState.update {
                when (result) {
                    is EnrollResult.Success -> it.copy(
                        isSubmittingManualPayment = false, isManualPaymentSubmitted = true,
                        manualAccount = result.data?.status, manualNote = result.data?.rejectionReason,
                    )
                    is EnrollResult.Error -> it.copy(isSubmittingManualPayment = false, manualPaymentError = result.message)
                }
            }
        }
    }

    fun onManualSubmissionSuccessDismissed() {
        // Dismissing the success closes the sheet and resets the submitted flag, so the sheet
        // opens fresh next time.
        _uiState.update { it.copy(isManualSheetVisible = false, selectedManualChannel = null, isManualPaymentSubmitted = false) }
    }
}

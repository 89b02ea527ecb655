/*
 * The in-app eSewa flow's view models: the splash gets the merchant's token for the order, the
 * log-in opens an eSewa session, the confirm screen shows the session's figures and asks eSewa to
 * pay. eSewa's server is reached through the app's client (in this build: the stand-in's eSewa
 * side, which never completes a payment).
 */
package app.esewa.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.events.UiEvent
import com.selvario.components.payment.esewa.models.EsewaLoginResponse
import com.selvario.home.navigation.EsewaConfirm
import com.selvario.home.navigation.EsewaLogin
import com.selvario.home.navigation.EsewaPaymentFlow
import com.selvario.misc.enrollCall
import com.selvario.misc.toErrorData
import com.selvario.models.ErrorData
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

@Serializable
data class EsewaMerchantResponse(val merchantAuthToken: String, val environment: String? = null)

@Serializable
data class EsewaSessionResponse(val sessionToken: String)

/** eSewa's answer to a payment: "COMPLETE" with its reference id only when it took the money. */
@Serializable
data class EsewaPaymentStatus(val status: String, val referenceId: String? = null, val message: String? = null)

private suspend inline fun <reified T> HttpClient.esewaPost(path: String, fields: Map<String, String>): EnrollResult<T> =
    enrollCall<T> {
        post(path) {
            contentType(ContentType.Application.Json)
            setBody(fields)
        }
    }

data class EsewaUiState(val isLoading: Boolean = false, val error: ErrorData? = null)

/** The splash: asks eSewa for the merchant's token for [route]'s order, then opens the log-in. */
class EsewaViewModel(private val client: HttpClient, private val route: EsewaPaymentFlow) : ViewModel() {
    private val _uiState = MutableStateFlow(EsewaUiState())
    val uiState: StateFlow<EsewaUiState> = _uiState.asStateFlow()
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()

    init {
        fetchMerchantInfo()
    }

    fun fetchMerchantInfo() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val fields = mapOf("merchantId" to route.merchantId, "productId" to route.productId, "amount" to route.amount)
            when (val result = client.esewaPost<EsewaMerchantResponse>("esewa/merchant", fields)) {
                is EnrollResult.Success -> {
                    val merchant = result.data!!
                    _uiState.update { it.copy(isLoading = false) }
                    eventChannel.send(
                        UiEvent.NavigateToLogin(
                            mapOf(
                                "merchantAuthToken" to merchant.merchantAuthToken,
                                "amount" to route.amount,
                                "productName" to route.productName,
                                "productId" to route.productId,
                                "callbackUrl" to route.callbackUrl,
                                "environment" to (merchant.environment ?: if (route.isProduction) "live" else "test"),
                            )
                        )
                    )
                }
                is EnrollResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.toErrorData("eSewa")) }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}

data class EsewaLoginUiState(
    val esewaId: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: ErrorData? = null,
)

/** The log-in: opens an eSewa session for the order of [route]; [sessions] sends the confirm route. */
class EsewaLoginViewModel(private val client: HttpClient, val route: EsewaLogin) : ViewModel() {
    private val _uiState = MutableStateFlow(EsewaLoginUiState())
    val uiState: StateFlow<EsewaLoginUiState> = _uiState.asStateFlow()
    private val sessionChannel = Channel<EsewaConfirm>(Channel.BUFFERED)
    val sessions: Flow<EsewaConfirm> = sessionChannel.receiveAsFlow()

    fun onEsewaIdChange(value: String) = _uiState.update { it.copy(esewaId = value) }

    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value) }

    fun login() {
        val state = _uiState.value
        if (state.esewaId.isBlank() || state.password.isBlank()) {
            _uiState.update { it.copy(error = ErrorData(title = "eSewa", message = "Enter your eSewa ID and password.")) }
            return
        }
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val fields = mapOf(
                "esewaId" to state.esewaId.trim(), "password" to state.password,
                "merchantAuthToken" to route.merchantAuthToken, "productId" to route.productId, "amount" to route.amount,
            )
            when (val result = client.esewaPost<EsewaSessionResponse>("esewa/login", fields)) {
                is EnrollResult.Success -> {
                    _uiState.update { it.copy(isLoading = false) }
                    sessionChannel.send(
                        EsewaConfirm(
                            result.data!!.sessionToken, route.amount, route.productName, route.productId,
                            route.callbackUrl, route.thumbnailUrl,
                        )
                    )
                }
                is EnrollResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.toErrorData("eSewa")) }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}

data class EsewaConfirmState(
    val response: EsewaLoginResponse? = null,
    val isLoading: Boolean = false,
    val isVerifying: Boolean = false,
    val otp: String = "",
    val showOtp: Boolean = false,
    val secondsLeft: Int = 0,
    val error: ErrorData? = null,
)

sealed interface EsewaConfirmEvent {
    /** The payment's end: on failure [invoiceNumber] carries the reason, as the payment screen reads it. */
    data class PaymentResult(
        val isSuccess: Boolean,
        val productsBundle: String,
        val productId: String,
        val invoiceNumber: String,
    ) : EsewaConfirmEvent
}

@Serializable
data class EsewaSessionDetails(val details: EsewaLoginResponse, val otpRequired: Boolean = false, val otpSeconds: Int = 0)

/** The confirm screen: the session's figures, the one-time code and eSewa's answer to the payment. */
class EsewaConfirmViewModel(private val client: HttpClient, private val route: EsewaConfirm) : ViewModel() {
    private val _uiState = MutableStateFlow(EsewaConfirmState())
    val uiState: StateFlow<EsewaConfirmState> = _uiState.asStateFlow()
    private val eventChannel = Channel<EsewaConfirmEvent>(Channel.BUFFERED)
    val events: Flow<EsewaConfirmEvent> = eventChannel.receiveAsFlow()
    val thumbnailUrl: String? = route.thumbnailUrl.ifEmpty { null }
    val productName: String = route.productName
    val amount: String = route.amount

    /** The refusal eSewa gave, handed back to the payment screen when its dialog is dismissed. */
    private var declined: String? = null
    private var timer: Job? = null

    init {
        viewModelScope.launch {
            when (val result = client.esewaPost<EsewaSessionDetails>("esewa/session", mapOf("sessionToken" to route.sessionToken))) {
                is EnrollResult.Success -> {
                    val session = result.data!!
                    _uiState.update { it.copy(response = session.details, showOtp = session.otpRequired, secondsLeft = session.otpSeconds) }
                    if (session.otpRequired) startTimer()
                }
                is EnrollResult.Error -> _uiState.update { it.copy(error = result.toErrorData("eSewa")) }
            }
        }
    }

    private fun startTimer() {
        timer = viewModelScope.launch {
            while (_uiState.value.secondsLeft > 0) {
                delay(1_000)
                _uiState.update { it.copy(secondsLeft = it.secondsLeft - 1) }
            }
        }
    }

    fun updateOtp(otp: String) = _uiState.update { it.copy(otp = otp) }

    fun confirmPayment() {
        val state = _uiState.value
        if (state.showOtp && state.otp.length < 6) {
            _uiState.update { it.copy(error = ErrorData(title = "eSewa", message = "Enter the 6-digit code eSewa sent you.")) }
            return
        }
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val fields = mapOf("sessionToken" to route.sessionToken, "otp" to state.otp, "productId" to route.productId, "amount" to route.amount)
            val result = client.esewaPost<EsewaPaymentStatus>("esewa/pay", fields)
            val status = (result as? EnrollResult.Success)?.data
            if (status?.status == "COMPLETE" && status.referenceId != null) {
                _uiState.update { it.copy(isLoading = false) }
                eventChannel.send(EsewaConfirmEvent.PaymentResult(true, route.amount, route.productId, status.referenceId))
            } else {
                val error = (result as? EnrollResult.Error)?.toErrorData("eSewa")
                    ?: ErrorData(title = "eSewa", message = status?.message ?: "eSewa did not complete the payment.")
                declined = error.message ?: "eSewa did not complete the payment."
                _uiState.update { it.copy(isLoading = false, error = error) }
            }
        }
    }

    fun cancel() {
        timer?.cancel()
        eventChannel.trySend(EsewaConfirmEvent.PaymentResult(false, "", route.productId, "Cancelled by user"))
    }

    fun dismissErrorDialog() {
        _uiState.update { it.copy(error = null) }
        declined?.let { reason -> eventChannel.trySend(EsewaConfirmEvent.PaymentResult(false, "", route.productId, reason)) }
    }
}

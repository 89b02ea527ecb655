package auth.otp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.events.UiEvent
import auth.events.toErrorData
import com.selvario.auth.navigation.OTP
import com.selvario.models.ErrorData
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
import network.AuthApi
import network.EnrollResult

/** What the code form shows. */
data class OtpUiState(
    val otp: String = "",
    val isOtpError: Boolean = false,
    val isLoading: Boolean = false,
    val isContinueEnabled: Boolean = false,
    val errorData: ErrorData? = null,
)

/**
 * Checks the code the server sent for the route's session. A right code signs in (the session is
 * kept by AuthApi); for a reset the new password is then stored. Resending is offered once the
 * countdown ends. The institute's support contacts arrive with the server's error answers.
 */
class OtpViewModel(
    private val authApi: AuthApi,
    private val route: OTP,
) : ViewModel() {

    private val state = MutableStateFlow(OtpUiState())
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    private val resendAllowed = MutableStateFlow(false)
    private val timeLeft = MutableStateFlow(RESEND_WAIT_SECONDS)
    private val email = MutableStateFlow<String?>(null)
    private val phone = MutableStateFlow<String?>(null)
    private var countdown: Job? = null

    val uiState: StateFlow<OtpUiState> = state.asStateFlow()

    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()

    /** The countdown has ended and a new code may be asked for. */
    val canResend: StateFlow<Boolean> = resendAllowed.asStateFlow()

    /** Seconds until a new code may be asked for. */
    val secondsLeft: StateFlow<Long> = timeLeft.asStateFlow()

    val supportEmail: StateFlow<String?> = email.asStateFlow()

    val supportPhone: StateFlow<String?> = phone.asStateFlow()

    init {
        startCountdown(RESEND_WAIT_SECONDS)
    }

    fun updateOtp(value: String, isCompleted: Boolean) = state.update {
        it.copy(otp = value, isOtpError = false, isContinueEnabled = isCompleted && !it.isLoading)
    }

    fun clearError() = state.update { it.copy(errorData = null) }

    fun resendOtp() {
        if (!resendAllowed.value) return
        resendAllowed.value = false
        viewModelScope.launch {
            when (val result = authApi.resendOtp(route.sessionId)) {
                is EnrollResult.Success ->
                    startCountdown(result.data?.resendInSeconds?.toLong() ?: RESEND_WAIT_SECONDS)
                is EnrollResult.Error -> {
                    resendAllowed.value = true
                    showError(result)
                }
            }
        }
    }

    /** Checks the code; signed in, stores a reset's new password, then opens home. */
    fun register() {
        val current = state.value
        if (current.isLoading || current.otp.isBlank()) return
        state.update { it.copy(isLoading = true, isContinueEnabled = false) }
        viewModelScope.launch {
            val verified = authApi.verifyOtp(route.sessionId, current.otp)
            if (verified is EnrollResult.Error) {
                state.update { it.copy(isLoading = false, isContinueEnabled = true, isOtpError = true) }
                showError(verified)
                return@launch
            }
            val password = route.newPassword
            if (route.verified && password != null) {
                val stored = authApi.setPassword(password)
                if (stored is EnrollResult.Error) {
                    state.update { it.copy(isLoading = false, isContinueEnabled = true) }
                    showError(stored)
                    return@launch
                }
            }
            state.update { it.copy(isLoading = false) }
            eventChannel.send(UiEvent.NavigateToMain)
        }
    }

    private fun showError(result: EnrollResult.Error) {
        result.error?.email?.let { email.value = it }
        result.error?.phone?.let { phone.value = it }
        state.update { it.copy(errorData = result.toErrorData()) }
    }

    private fun startCountdown(seconds: Long) {
        countdown?.cancel()
        timeLeft.value = seconds
        resendAllowed.value = seconds <= 0
        if (seconds <= 0) return
        countdown = viewModelScope.launch {
            while (timeLeft.value > 0) {
                delay(1000)
                timeLeft.update { it - 1 }
            }
            resendAllowed.value = true
        }
    }

    private companion object {
        /** The wait before the first resend; later waits come from the server's answer. */
        const val RESEND_WAIT_SECONDS = 30L
    }
}

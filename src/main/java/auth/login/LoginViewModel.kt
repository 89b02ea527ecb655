/*
 * Keeps the log-in form in one state flow and turns a submit into a single AuthApi.login call.
 * Field edits replace their value in the state; validateAndLogin checks the fields locally, then
 * calls the server in viewModelScope. Success clears loading and sends NavigateToMain on the event
 * channel; a refusal clears loading and puts the error in state for the dialog, which dismissError
 * removes. isLoading is the only guard against a second request while one runs.
 */
package auth.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.events.ChapterEvent
import auth.events.fieldError
import auth.events.toErrorData
import com.selvario.models.ErrorData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.AuthApi
import network.EnrollResult

/** What the log-in form shows. */
data class LoginState(
    val emailAddress: String = "",
    val phoneNumber: String = "",
    val password: String = "",
    val isContinueEnabled: Boolean = true,
    val isLoading: Boolean = false,
    val error: ErrorData? = null,
)

/**
 * Log in with phone (or email) and password. A right password keeps the session (AuthApi) and
 * sends [ChapterEvent.NavigateToMain]; a refusal shows the server's message.
 */
class LoginViewModel(private val authApi: AuthApi) : ViewModel() {

    private val state = MutableStateFlow(LoginState())
    /**
     * Buffered, so sending NavigateToMain does not wait for a collecting screen; receiveAsFlow
     * hands each event to one collector only.
     */
    private val events = Channel<ChapterEvent>(Channel.BUFFERED)

    fun dialogState(): StateFlow<LoginState> = state

    fun events(): Flow<ChapterEvent> = events.receiveAsFlow()

    fun updatePhoneNumber(value: String) = state.update { it.copy(phoneNumber = value) }

    fun updateEmailAddress(value: String) = state.update { it.copy(emailAddress = value) }

    fun updatePassword(value: String) = state.update { it.copy(password = value) }

    fun dismissError() = state.update { it.copy(error = null) }

    /** The phone number is used when given, else the email. */
    fun validateAndLogin() {
        val current = state.value
        // A tap while a call is running is ignored, so at most one login request is in flight.
        if (current.isLoading) return
        val phone = current.phoneNumber.trim()
        val email = current.emailAddress.trim()
        // Checks run in order, so with no phone, no email and no password only the first message
        // shows; no server call is made.
        val missing = when {
            phone.isEmpty() && email.isEmpty() -> "Enter your phone number or email."
            current.password.isEmpty() -> "Enter your password."
            else -> null
        }
        if (missing != null) {
            state.update { it.copy(error = fieldError("Sign-in failed", missing)) }
            return
        }
        state.update { it.copy(isLoading = true, isContinueEnabled = false) }
        viewModelScope.launch {
            val result = if (phone.isNotEmpty()) {
                authApi.login(phone, null, current.password)
            } else {
                authApi.login(null, email, current.password)
            }
            when (result) {
                is EnrollResult.Success -> {
                    // Loading is cleared before the event so the button works again whether or not
                    // the screen leaves.
                    state.update { it.copy(isLoading = false, isContinueEnabled = true) }
                    events.send(ChapterEvent.NavigateToMain)
                }
                is EnrollResult.Error -> state.update {
                    it.copy(isLoading = false, isContinueEnabled = true, error = result.toErrorData())
                }
            }
        }
    }
}

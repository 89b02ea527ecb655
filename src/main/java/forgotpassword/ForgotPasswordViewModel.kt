/*
 * Holds the forgot-password form, prefilled from the ForgotPassword route, and checks it before
 * the screen moves on. Every edit, and the prefill, passes through enabled, so isEnabled always
 * follows the text. validateAndReset either puts a field error in the state or sends
 * UiEvent.Submit on the channel; it makes no request itself.
 */
package forgotpassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.events.UiEvent
import auth.events.fieldError
import com.selvario.auth.navigation.ForgotPassword
import com.selvario.models.ErrorData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the forgot-password form shows. */
data class ForgotPasswordUiState(
    val phoneNumber: String = "",
    val email: String = "",
    val isEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val error: ErrorData? = null,
)

/**
 * The phone number (or email) of the account whose password is forgotten. Checked here, then
 * handed on to create the new password; the reset code is asked for from there
 * (CreatePasswordViewModel.sendOtp).
 */
class ForgotPasswordViewModel(route: ForgotPassword = ForgotPassword()) : ViewModel() {

    /**
     * The prefill also goes through enabled, so a route that carries a phone number or email
     * starts with the button on.
     */
    private val state = MutableStateFlow(
        enabled(ForgotPasswordUiState(phoneNumber = route.phone.orEmpty(), email = route.email.orEmpty()))
    )
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    val uiState: StateFlow<ForgotPasswordUiState> = state.asStateFlow()

    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()

    fun updatePhoneNumber(value: String) = state.update { enabled(it.copy(phoneNumber = value)) }

    fun updateEmail(value: String) = state.update { enabled(it.copy(email = value)) }

    /** Closes the error; what was typed stays to be corrected. */
    fun resetForm() = state.update { it.copy(error = null) }

    fun validateAndReset() {
        val current = state.value
        // Only digits count. "+977 (01) 555-1234" gives "977015551234", which has 12 digits and
        // falls inside 7..15.
        val digits = current.phoneNumber.filter { it.isDigit() }
        val email = current.email.trim()
        // The phone number wins when both are filled in: if there is any digit, the email is not
        // checked at all.
        val problem = when {
            digits.isEmpty() && email.isEmpty() -> "Enter your phone number or email."
            digits.isNotEmpty() && digits.length !in 7..15 -> "Enter a valid phone number."
            digits.isEmpty() && !EMAIL.matches(email) -> "Enter a valid email address."
            else -> null
        }
        if (problem != null) {
            state.update { it.copy(error = fieldError("Check your details", problem)) }
            return
        }
        // Submit goes through the channel, so the screen handles it once and only after the checks
        // pass.
        viewModelScope.launch { eventChannel.send(UiEvent.Submit) }
    }

    /**
     * This only tests for non-blank text; the content is checked later, in validateAndReset.
     */
    private fun enabled(s: ForgotPasswordUiState) =
        s.copy(isEnabled = s.phoneNumber.isNotBlank() || s.email.isNotBlank())

    private companion object {
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }
}

/*
 * Checks the sign-up form on the device only; passing sends NavigateToCreatePassword, and no
 * server call is made here. Each field edit goes through edit, which recomputes isEnabled.
 * validateAndSignUp applies stricter rules and shows the first failing one as a dialog built by
 * fieldError.
 */
package auth.signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.events.UiEvent
import auth.events.fieldError
import com.selvario.models.ErrorData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the sign-up form shows. */
data class SignUpState(
    val fullName: String = "",
    val phoneNumber: String = "",
    val email: String = "",
    val isEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val error: ErrorData? = null,
)

/**
 * The new account's name, phone and email. They are checked here and handed on to create the
 * password; the server gets them with the password (CreatePasswordViewModel.sendOtp).
 */
class SignUpViewModel : ViewModel() {

    private val state = MutableStateFlow(SignUpState())
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    val uiState: StateFlow<SignUpState> = state.asStateFlow()

    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()

    fun updateFullName(value: String) = edit { it.copy(fullName = value) }

    fun updatePhoneNumber(value: String) = edit { it.copy(phoneNumber = value) }

    fun updateEmail(value: String) = edit { it.copy(email = value) }

    fun dismissError() = state.update { it.copy(error = null) }

    fun validateAndSignUp() {
        val current = state.value
        // Only digits count: "+1 (555) 123-4567" has 11 digits and passes the 7..15 range.
        val phoneDigits = current.phoneNumber.filter { it.isDigit() }
        val problem = when {
            // The name is trimmed first, so "A " fails as too short.
            current.fullName.trim().length < 2 -> "Enter your full name."
            phoneDigits.length !in 7..15 -> "Enter a valid phone number."
            !EMAIL.matches(current.email.trim()) -> "Enter a valid email address."
            else -> null
        }
        if (problem != null) {
            state.update { it.copy(error = fieldError("Check your details", problem)) }
            return
        }
        // No loading state is set, so each passing tap sends another event.
        viewModelScope.launch { eventChannel.send(UiEvent.NavigateToCreatePassword) }
    }

    /**
     * isEnabled needs only non-blank fields, so an enabled button can still lead to an error
     * dialog on submit.
     */
    private fun edit(change: (SignUpState) -> SignUpState) = state.update {
        change(it).let { s -> s.copy(isEnabled = s.fullName.isNotBlank() && s.phoneNumber.isNotBlank() && s.email.isNotBlank()) }
    }

    private companion object {
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }
}

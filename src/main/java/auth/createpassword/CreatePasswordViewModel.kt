package auth.createpassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.events.ChapterEvent
import auth.events.toErrorData
import com.selvario.auth.navigation.CreatePassword
import com.selvario.models.ErrorData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.AuthApi
import network.EnrollResult

/** What the create-password form shows; the two rule flags drive its checklist. */
data class CreatePasswordUiState(
    val email: String = "",
    val password: String = "",
    val isValidCharacterLength: Boolean = false,
    val isValidSpecialCharacter: Boolean = false,
    val isEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val error: ErrorData? = null,
)

/**
 * The password of a new account, or the new password of a reset ([CreatePassword.verified]).
 * [sendOtp] asks the server for the code: with the sign-up details (the server keeps the account
 * until the code is checked), or for the reset of the account with this phone or email.
 */
class CreatePasswordViewModel(
    private val authApi: AuthApi,
    private val route: CreatePassword,
) : ViewModel() {

    private val state = MutableStateFlow(CreatePasswordUiState(email = route.email))
    private val eventChannel = Channel<ChapterEvent>(Channel.BUFFERED)
    private var sessionId = ""

    val uiState: StateFlow<CreatePasswordUiState> = state.asStateFlow()

    val events: Flow<ChapterEvent> = eventChannel.receiveAsFlow()

    /** The code's session, known once [sendOtp] succeeded. */
    fun sessionId(): String = sessionId

    fun fullName(): String = route.fullName

    fun phone(): String = route.phone

    /** A reset of an existing account rather than a new one. */
    fun isReset(): Boolean = route.verified

    /** Only a reset needs the password after the code; a new account's is with the server already. */
    fun newPassword(): String? = if (route.verified) state.value.password else null

    fun updateUserPassword(password: String) = state.update {
        val length = password.length >= MIN_LENGTH
        val special = password.any { c -> c in SPECIAL_CHARACTERS }
        it.copy(
            password = password,
            isValidCharacterLength = length,
            isValidSpecialCharacter = special,
            isEnabled = length && special && !it.isLoading,
        )
    }

    fun dismissError() = state.update { it.copy(error = null) }

    fun sendOtp() {
        val current = state.value
        if (current.isLoading || !current.isValidCharacterLength || !current.isValidSpecialCharacter) return
        state.update { it.copy(isLoading = true, isEnabled = false) }
        viewModelScope.launch {
            val result = if (route.verified) {
                authApi.forgotPassword(route.phone.ifBlank { null }, route.email.ifBlank { null })
            } else {
                authApi.signUp(route.fullName, route.phone, route.email, current.password)
            }
            when (result) {
                is EnrollResult.Success -> {
                    sessionId = result.data?.sessionId.orEmpty()
                    state.update { it.copy(isLoading = false, isEnabled = true) }
                    eventChannel.send(ChapterEvent.Submitted)
                }
                is EnrollResult.Error -> state.update {
                    it.copy(isLoading = false, isEnabled = true, error = result.toErrorData())
                }
            }
        }
    }

    private companion object {
        /** The rules eC.CreatePasswordForm lists. */
        const val MIN_LENGTH = 8
        const val SPECIAL_CHARACTERS = "!@~#$%^&*()_+-"
    }
}

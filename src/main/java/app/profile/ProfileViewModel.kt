/*
 * Keeps the profile tab's state. At construction it loads the signed-in user through
 * authApi.profile(); until that user arrives, the per-field flows show the values stored in the
 * session. Log-out and the account-deletion request each set a busy flag in ProfileUiState before
 * launching in viewModelScope, and clear it once the answer is in. Log-out then sends a one-shot
 * NavigateToAuth through a buffered channel. The deletion request is posted straight through the
 * Ktor client, and its HTTP status decides which ProfileUiState fields get filled.
 */
package app.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.DeviceEntry
import com.selvario.models.ErrorDataResponse
import com.selvario.models.UserProfile
import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.AuthApi
import network.EnrollResult

/** What the profile shows besides the user: log-out and delete-request progress, an error. */
data class ProfileUiState(
    val isLoggingOut: Boolean = false,
    val error: ErrorDataResponse? = null,
    val isDeleteRequestSubmitting: Boolean = false,
    /** The server's reference for a filed delete request (the dialog's confirmation). */
    val deleteRequestMessage: String? = null,
    val deleteRequestError: String? = null,
    /** A request was already waiting when this one was sent. */
    val isDeleteRequestSubmitted: Boolean = false,
)

/**
 * Events go out once each through the channel rather than being held as state, so a screen that
 * comes back does not navigate twice.
 */
sealed class ProfileEvent {
    /** The session ended: the screen returns to the auth graph. */
    data object NavigateToAuth : ProfileEvent()
}

/**
 * JSON body of the POST to api/profile/delete-request; details is sent as null when the caller
 * passes none.
 */
@Serializable
private data class DeleteRequest(val reason: String, val details: String? = null)

/**
 * Either field may be missing from the answer; the success branch prefers reference, then message.
 */
@Serializable
private data class DeleteRequestResponse(val reference: String? = null, val message: String? = null)

/** The profile tab: the signed-in user and devices, log out, and the request to delete the account. */
class ProfileViewModel(
    private val authApi: AuthApi,
    private val client: HttpClient,
    private val session: UserSession,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * Null until the first successful reload. A failed reload leaves whatever value it held
     * before.
     */
    private val _user = MutableStateFlow<UserProfile?>(null)
    val user: StateFlow<UserProfile?> = _user.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Until the profile answers, the basics kept in the session are shown.
    val profilePicture: StateFlow<String?> = field(UserSession.KEY_PICTURE) { it.profilePicture }
    /**
     * Each field takes the loaded user's value when there is one, or else the session's value for
     * that key.
     */
    val fullName: StateFlow<String?> = field(UserSession.KEY_NAME) { it.fullName }
    val email: StateFlow<String?> = field(UserSession.KEY_EMAIL) { it.email }
    val role: StateFlow<String?> = field(UserSession.KEY_ROLE) { it.role }
    val phone: StateFlow<String?> = field(UserSession.KEY_PHONE) { it.phone }
    /**
     * Devices come only from the loaded profile, so the list stays empty until reload succeeds.
     */
    val devices: StateFlow<List<DeviceEntry>> =
        _user.map { it?.devices.orEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * A buffered channel keeps an event sent before the screen starts collecting. receiveAsFlow
     * gives each event to just one collector.
     */
    private val _events = Channel<ProfileEvent>(Channel.BUFFERED)
    val events: Flow<ProfileEvent> = _events.receiveAsFlow()

    init {
        // Loads the profile once per ViewModel. The field flows already hold the session values
        // while it runs.
        viewModelScope.launch { reload() }
    }

    /**
     * Sets isLoading for the length of the call. On failure it stores the server's error, or
     * builds one with a fixed title and the result's message.
     */
    suspend fun reload() {
        _isLoading.value = true
        when (val result = authApi.profile()) {
            is EnrollResult.Success -> _user.value = result.data
            is EnrollResult.Error -> _uiState.update {
                it.copy(error = result.error ?: ErrorDataResponse(title = "Could not load the profile", message = result.message))
            }
        }
        _isLoading.value = false
    }

    /** Ends the session on the server and here, then returns to sign-in whatever the server said. */
    fun logout() {
        // A second tap while a log-out is in flight returns here. The flag is set before the
        // coroutine starts, so the check takes effect at once.
        if (_uiState.value.isLoggingOut) return
        _uiState.update { it.copy(isLoggingOut = true) }
        viewModelScope.launch {
            // The result is not checked: the flag is cleared and navigation happens whether the
            // server call worked or not.
            authApi.logout()
            _uiState.update { it.copy(isLoggingOut = false) }
            _events.send(ProfileEvent.NavigateToAuth)
        }
    }

    /**
     * Only the load error is cleared; the deletion fields keep their values.
     */
    fun clearError() = _uiState.update { it.copy(error = null) }

    fun submitDeleteAccountRequest(reason: String, details: String?) {
        // Shows progress and clears the last error before sending. Any earlier message stays until
        // resetDeleteAccountState.
        _uiState.update { it.copy(isDeleteRequestSubmitting = true, deleteRequestError = null) }
        viewModelScope.launch {
            // Any exception from the request, such as no network, becomes a null response and is
            // reported as unreachable.
            val response = runCatching {
                client.post("api/profile/delete-request") {
                    contentType(ContentType.Application.Json)
                    setBody(DeleteRequest(reason, details))
                }
            }.getOrNull()
            _uiState.update { state ->
                when {
                    response == null -> state.copy(isDeleteRequestSubmitting = false,
                        deleteRequestError = "Could not reach the server. Check your connection.")
                    response.status.isSuccess() -> {
                        val body = runCatching { response.body<DeleteRequestResponse>() }.getOrNull()
                        // A non-null message, even an empty string, marks the request as filed.
                        // For example, a body {"message":"queued"} with no reference gives
                        // "queued".
                        state.copy(isDeleteRequestSubmitting = false, deleteRequestMessage = body?.reference ?: body?.message ?: "")
                    }
                    // 409 means a request was already waiting. It is marked submitted, and the
                    // message is taken from the error body.
                    response.status.value == 409 -> {
                        val error = runCatching { response.body<ErrorDataResponse>() }.getOrNull()
                        state.copy(isDeleteRequestSubmitting = false, isDeleteRequestSubmitted = true,
                            deleteRequestMessage = error?.message ?: "")
                    }
                    else -> {
                        val error = runCatching { response.body<ErrorDataResponse>() }.getOrNull()
                        // Any other status shows the error body's message, or the status
                        // description, e.g. 500 gives "Internal Server Error".
                        state.copy(isDeleteRequestSubmitting = false, deleteRequestError = error?.message ?: response.status.description)
                    }
                }
            }
        }
    }

    /**
     * Returns every deletion field to its default; isLoggingOut and error are left alone.
     */
    fun resetDeleteAccountState() = _uiState.update {
        it.copy(isDeleteRequestSubmitting = false, deleteRequestMessage = null, deleteRequestError = null, isDeleteRequestSubmitted = false)
    }

    /**
     * Maps each user emission through pick, and falls back to session.read(key) when the user or
     * the picked value is null. Eagerly starts collecting at once, and the first value is the
     * session's, read at construction.
     */
    private fun field(key: String, pick: (UserProfile) -> String?): StateFlow<String?> =
        _user.map { user -> user?.let(pick) ?: session.read(key) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, session.read(key))
}

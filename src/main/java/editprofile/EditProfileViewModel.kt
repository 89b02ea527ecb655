/*
 * Loads the user's editable profile once when created, keeps the form in a single
 * EditProfileUiState flow, and saves it with a JSON PUT. Both network results are folded into the
 * state through withDetails, and failures become an ErrorData the screen shows. Closing is
 * signalled, not done here: a successful save or a cancel puts ClosedEvent on a buffered channel
 * that the screen collects and turns into navigation.
 */
package editprofile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.misc.enrollCall
import com.selvario.misc.toErrorData
import com.selvario.models.ErrorData
import com.selvario.models.UserProfile
import com.selvario.session.UserSession
import events.ChapterEvent
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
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

/** The editable part of the profile, as read from and sent to the server. */
@Serializable
data class EditProfileDetails(
    val fullName: String? = null,
    val address: String? = null,
    val city: String? = null,
    val country: String? = null,
)

/** The server's answer to a saved profile: the saved details and the user's basics. */
@Serializable
data class EditProfileResponse(
    val details: EditProfileDetails? = null,
    val user: UserProfile? = null,
)

/**
 * isLoading and isSaving are kept apart so the first fetch and a save can be told apart. error
 * stays set until clearError.
 */
data class EditProfileUiState(
    val name: String = "",
    val address: String = "",
    val city: String = "",
    val country: String = "",
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val error: ErrorData? = null,
)

/**
 * The edit-profile form: filled from the server when made, each field set by its setter, sent
 * with [confirm]. A saved profile (or [cancel]) sends ClosedEvent, on which the screen goes back.
 */
class EditProfileViewModel(
    private val client: HttpClient,
    private val session: UserSession,
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditProfileUiState())
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()

    /**
     * Buffered, so send does not suspend while no collector is active until the buffer fills.
     * receiveAsFlow hands each event to one collector once.
     */
    private val _events = Channel<ChapterEvent>(Channel.BUFFERED)
    val events: Flow<ChapterEvent> = _events.receiveAsFlow()

    init {
        // Runs from init, so the fetch starts as soon as the view model is created, before the
        // screen reads any state.
        load()
    }

    private fun load() {
        // Set before launching, so the first state the screen reads already has isLoading, which
        // keeps Confirm disabled.
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            // enrollCall wraps the GET in an EnrollResult. A success with null data leaves the
            // fields as they were (withDetails returns the state unchanged) and only clears
            // isLoading.
            when (val result = client.enrollCall<EditProfileDetails> { get("api/profile/details") }) {
                is EnrollResult.Success -> _uiState.update { it.withDetails(result.data).copy(isLoading = false) }
                is EnrollResult.Error -> _uiState.update {
                    // A failed load also clears isLoading, so the spinner goes away while the
                    // dialog is up.
                    it.copy(isLoading = false, error = result.toErrorData("Could not load the profile"))
                }
            }
        }
    }

    /**
     * Each setter replaces one field and touches nothing else, so typing neither clears an error
     * nor changes a flag.
     */
    fun updateName(value: String) = _uiState.update { it.copy(name = value) }

    fun updateAddress(value: String) = _uiState.update { it.copy(address = value) }

    fun updateCity(value: String) = _uiState.update { it.copy(city = value) }

    fun updateCountry(value: String) = _uiState.update { it.copy(country = value) }

    /** Sends the form; the saved basics are kept in the session, so the profile tab shows them. */
    fun confirm() {
        // This snapshot is what gets sent; text typed after this point is not in the request.
        val state = _uiState.value
        // A second call while a save is running does nothing.
        if (state.isSaving) return
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            // The fields go as typed, so an empty field is sent as an empty string, not as null.
            val details = EditProfileDetails(state.name, state.address, state.city, state.country)
            val result = client.enrollCall<EditProfileResponse> {
                put("api/profile") {
                    contentType(ContentType.Application.Json)
                    setBody(details)
                }
            }
            when (result) {
                is EnrollResult.Success -> {
                    // Only a response that carries user updates the session. With data null, the
                    // session and form stay as they were, but the screen still closes.
                    result.data?.user?.let { session.update(it) }
                    // The form takes the server's saved values, which may differ from what was
                    // sent; a missing details keeps the sent values.
                    _uiState.update { it.withDetails(result.data?.details).copy(isSaving = false) }
                    // ClosedEvent is sent only on success; a failure keeps the screen open with
                    // the dialog.
                    _events.send(ChapterEvent.ClosedEvent)
                }
                is EnrollResult.Error -> _uiState.update {
                    it.copy(isSaving = false, error = result.toErrorData("Could not save the profile"))
                }
            }
        }
    }

    /**
     * Launched because Channel.send suspends. No request is made, and nothing typed is saved.
     */
    fun cancel() {
        viewModelScope.launch { _events.send(ChapterEvent.ClosedEvent) }
    }

    fun clearError() = _uiState.update { it.copy(error = null) }

    /**
     * A null details keeps the current state. Otherwise each null field becomes an empty string: a
     * null city turns a typed "Paris" into "".
     */
    private fun EditProfileUiState.withDetails(details: EditProfileDetails?): EditProfileUiState =
        if (details == null) this else copy(
            name = details.fullName.orEmpty(),
            address = details.address.orEmpty(),
            city = details.city.orEmpty(),
            country = details.country.orEmpty(),
        )
}

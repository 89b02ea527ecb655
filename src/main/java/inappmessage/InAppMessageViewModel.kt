/*
 * Loads the institute's pending in-app message once, when the view model is created, and publishes
 * it through a StateFlow. Reporting a message as shown is a separate request whose result is
 * ignored. Dismissing or acting on a message only changes the local state, and only when the ids
 * match.
 */
package inappmessage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.InAppMessage
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

@Serializable
data class InAppMessageAnswer(val message: InAppMessage? = null)

data class InAppMessageUiState(val message: InAppMessage? = null)

/**
 * The institute's pending in-app message: asked for once, reported as shown when it appears (the
 * server then offers it no more), gone once closed or acted on.
 */
class InAppMessageViewModel(private val client: HttpClient) : ViewModel() {

    private val _message = MutableStateFlow(InAppMessageUiState())
    val message: StateFlow<InAppMessageUiState> = _message.asStateFlow()

    init {
        viewModelScope.launch {
            // Any result other than Success leaves the empty state in place, so a failed request
            // shows nothing. A Success whose body or message is null also stays empty.
            val answer = call<InAppMessageAnswer> { client.get("api/in-app-message") }
            if (answer is EnrollResult.Success) _message.value = InAppMessageUiState(answer.data?.message)
        }
    }

    fun onMessageShown(message: InAppMessage) {
        // The id is path-encoded so that a '/' inside it stays within one path segment. Nothing is
        // done with the returned result.
        viewModelScope.launch { call<Unit> { client.post("api/in-app-message/${message.id.encodeURLPathPart()}/shown") } }
    }

    fun onDismiss(message: InAppMessage) = clear(message)

    fun onAction(message: InAppMessage) = clear(message)

    private fun clear(message: InAppMessage) {
        // Matching by id means that a close or action for a message other than the one held leaves
        // the current state untouched.
        if (_message.value.message?.id == message.id) _message.value = InAppMessageUiState()
    }
}

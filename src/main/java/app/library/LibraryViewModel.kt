/*
 * Keeps the library's state in a StateFlow and fills it from a GET of api/library for the selected
 * category. select changes the category and reloads. refresh marks loading and drops a reply whose
 * category is no longer selected. EnrollmentPrompt is a separate Compose-state holder for the
 * ended-access message.
 */
package app.library

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.EnrollmentItem
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

/** A filter of the library: all, the user's courses, the saved items. */
@Serializable
data class LibraryCategory(val id: String, val label: String)

/**
 * Both lists default to empty, so a reply missing either field still decodes.
 */
@Serializable
data class LibraryAnswer(val categories: List<LibraryCategory> = emptyList(), val items: List<EnrollmentItem> = emptyList())

data class LibraryState(
    val categories: List<LibraryCategory> = emptyList(),
    val selected: LibraryCategory = ALL,
    val items: List<EnrollmentItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
) {
    companion object {
        val ALL = LibraryCategory("all", "All")
    }
}

/** The library tab's entries of the selected category, from the institute's server. */
class LibraryViewModel(private val client: HttpClient) : ViewModel() {

    private val _state = MutableStateFlow(LibraryState())
    val state: StateFlow<LibraryState> = _state.asStateFlow()

    fun select(category: LibraryCategory) {
        _state.update { it.copy(selected = category) }
        refresh()
    }

    /** Loads the selected category again. */
    fun refresh() {
        // The category is read before the request so the reply can be matched to it later.
        val category = _state.value.selected
        // Old items and categories stay in the state while the new load runs.
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = call<LibraryAnswer> { client.get("api/library") { parameter("category", category.id) } }
            _state.update { state ->
                if (state.selected != category) return@update state
                when (result) {
                    is EnrollResult.Success -> state.copy(
                        isLoading = false,
                        categories = result.data?.categories.orEmpty(),
                        items = result.data?.items.orEmpty(),
                    )
                    is EnrollResult.Error -> state.copy(isLoading = false, error = result.message)
                }
            }
        }
    }
}

/** The message of a library entry whose access has ended, shown over the library until closed. */
object EnrollmentPrompt {
    var message: String? by mutableStateOf(null)
        private set

    fun show(text: String?) {
        // A null or blank text falls back to the standard ended-access sentence, so the dialog
        // never opens empty.
        message = text?.takeIf { it.isNotBlank() } ?: "Your access to this course has ended."
    }

    fun dismiss() {
        message = null
    }
}

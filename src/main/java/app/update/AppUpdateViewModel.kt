package app.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.AppUpdateInfo
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

@Serializable
data class AppUpdateAnswer(val info: AppUpdateInfo? = null)

data class AppUpdateState(val info: AppUpdateInfo? = null)

/**
 * Asks the server once whether a newer release than the running one ([version], the packaged
 * app's jpackage.app-version) is out; an optional one can be skipped for this run, a mandatory one
 * stays. Without a known version nothing is asked.
 */
class AppUpdateViewModel(
    private val client: HttpClient,
    private val version: String? = System.getProperty("jpackage.app-version"),
) : ViewModel() {

    private val _state = MutableStateFlow(AppUpdateState())
    val state: StateFlow<AppUpdateState> = _state.asStateFlow()

    init {
        if (!version.isNullOrBlank()) viewModelScope.launch {
            val answer = call<AppUpdateAnswer> {
                client.get("api/app/update") { parameter("version", version); parameter("platform", "desktop") }
            }
            if (answer is EnrollResult.Success) _state.value = AppUpdateState(answer.data?.info)
        }
    }

    /** Closes an optional prompt; a mandatory one cannot be skipped. */
    fun skip() {
        if (_state.value.info?.isMandatory != true) _state.value = AppUpdateState()
    }
}

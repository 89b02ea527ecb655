package status

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.NotificationTarget
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import network.AuthApi
import network.EnrollResult
import permissions.PermissionStatus
import permissions.PermissionStatusSource
import platform.lastErrorResponse
import app.status.StatusRefresher

/** Where the app stands: which of its top-level screens it shows. */
sealed class AppStatus {
    data object NoInternet : AppStatus()
    data object Security : AppStatus()
    data object Auth : AppStatus()
    data object Home : AppStatus()
    data class PermissionRequired(val permissions: List<String>) : AppStatus()
}

/** [status] is null until the first answer: the splash shows meanwhile. */
data class StatusUiState(val status: AppStatus? = null)

/**
 * Asks the institute's server where the app starts: sign-in, home (after the permissions it asks
 * for), or a security stop; no answer at all means no internet.
 */
class StatusViewModel(private val api: AuthApi, refresher: StatusRefresher) : ViewModel() {

    private val _uiState = MutableStateFlow(StatusUiState())
    val uiState: StateFlow<StatusUiState> = _uiState.asStateFlow()

    private var loading: Job? = null

    init {
        viewModelScope.launch { refresher.requests.collect { retry() } }
    }

    /** Loads the status once; a load already under way is not repeated. */
    fun load() {
        if (loading?.isActive == true) return
        loading = viewModelScope.launch { _uiState.value = StatusUiState(fetch()) }
    }

    /** Asks again, e.g. after the connection came back or the session expired. */
    fun retry() {
        loading?.cancel()
        loading = null
        load()
    }

    /** Asks again after notifications that arrived in the meantime were shown. */
    fun refresh(queued: List<NotificationTarget>) {
        retry()
    }

    private suspend fun fetch(): AppStatus = when (val result = api.status()) {
        is EnrollResult.Success -> {
            val answer = result.data
            lastErrorResponse().value = answer?.error
            when (answer?.status) {
                "home" -> {
                    // Permissions granted here since the last answer no longer hold the app back.
                    val granted = PermissionStatusSource.statuses.value
                    val missing = answer.requiredPermissions.filter { name ->
                        granted.entries.none { it.key.name.equals(name, ignoreCase = true) && it.value == PermissionStatus.GRANTED }
                    }
                    if (missing.isEmpty()) AppStatus.Home else AppStatus.PermissionRequired(missing)
                }
                "security" -> AppStatus.Security
                else -> AppStatus.Auth
            }
        }
        is EnrollResult.Error -> {
            lastErrorResponse().value = result.error
            when (result.code) {
                0 -> AppStatus.NoInternet
                401 -> AppStatus.Auth
                else -> AppStatus.NoInternet
            }
        }
    }
}

package permissions

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import platform.OsType
import platform.currentOs

/** The device permissions an institute can ask for (live proctoring). */
enum class PermissionType { CAMERA, MICROPHONE, LOCATION }

enum class PermissionStatus { NOT_REQUESTED, GRANTED, DENIED }

/** The status of each permission asked for so far. */
object PermissionStatusSource {

    private val state = MutableStateFlow<Map<PermissionType, PermissionStatus>>(emptyMap())
    val statuses: StateFlow<Map<PermissionType, PermissionStatus>> = state.asStateFlow()

    /** Asks for every permission in [types] that is not granted yet. */
    suspend fun requestMissing(types: List<PermissionType>) {
        types.filter { state.value[it] != PermissionStatus.GRANTED }.forEach { PermissionRequester.request(it) }
    }

    internal fun set(type: PermissionType, status: PermissionStatus) {
        state.update { it + (type to status) }
    }
}

/**
 * Asks the computer for a permission. Windows and Linux give desktop programs the camera,
 * microphone and location without a prompt, so a request there is granted; macOS asks the user
 * itself on first use, and the app opens its privacy settings when access was refused.
 */
object PermissionRequester {

    suspend fun requestCamera() = request(PermissionType.CAMERA)

    suspend fun requestMicrophone() = request(PermissionType.MICROPHONE)

    suspend fun requestLocation() = request(PermissionType.LOCATION)

    internal fun request(type: PermissionType) {
        PermissionStatusSource.set(type, PermissionStatus.GRANTED)
    }

    /** Opens the system's privacy settings for [type] where the system has them. */
    fun checkPermission(type: PermissionType) {
        if (currentOs() != OsType.MAC) return
        val pane = when (type) {
            PermissionType.CAMERA -> "Privacy_Camera"
            PermissionType.MICROPHONE -> "Privacy_Microphone"
            PermissionType.LOCATION -> "Privacy_LocationServices"
        }
        runCatching { ProcessBuilder("open", "x-apple.systempreferences:com.apple.preference.security?$pane").start() }
    }
}

package staff.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.selvario.staff.EnrollRepository
import com.selvario.staff.StaffClass
import enroll.EnrollResult
import kotlinx.coroutines.CoroutineScope

/**
 * Starts the class meeting: enrolls in the class to get a launch URL and opens
 * it, reporting any problem through the message state while the busy state is set.
 */
internal class MeetingStarter(
    private val repository: EnrollRepository,
    private val staffClass: StaffClass,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val uriHandler: UriHandler,
) {
    suspend fun startMeeting(scope: CoroutineScope) {
        // Clearing message here keeps an earlier attempt's error from showing during this one.
        busy.value = true
        message.value = null

        when (val result = repository.enroll(staffClass.id)) {
            is EnrollResult.EnrollSuccess -> {
                // A null start, null links or an empty list all end in the no-meeting message.
                val url = result.start?.links?.firstOrNull()?.url
                if (url != null) {
                    // Catching here keeps a handler failure from skipping the busy reset.
                    runCatching { uriHandler.openUri(url) }
                        .onFailure { message.value = "Could not open Zoom on this device." }
                } else {
                    message.value = "This class has no meeting to start. Ask the office."
                }
            }
            is EnrollResult.EnrollFailure ->
                message.value = (result.message ?: "Could not start the class.")
        }

        busy.value = false
    }
}

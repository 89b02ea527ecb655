package app.attendance.ui

import androidx.compose.runtime.MutableState
import com.selvario.attendance.AttendanceViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Sends a decision on a request. [busyId] holds the request id while the call runs; the returned
 * text becomes the new [message] unless it is the placeholder, in which case the old one stays.
 */
internal fun loadWithFallbackCoroutine(
    viewModel: AttendanceViewModel,
    isLeave: Boolean,
    requestId: String,
    approve: Boolean,
    note: String,
    busyId: MutableState<String?>,
    message: MutableState<String>,
): suspend CoroutineScope.() -> Unit = {
    busyId.value = requestId
    val result = viewModel.decide(isLeave, requestId, approve, note)
    busyId.value = null
    message.value = if (result == "One moment\u2026") message.value else result
}

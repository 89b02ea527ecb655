/*
 * Builds a NewClass from the form (topic and room trimmed) and the batch id, then asks the view
 * model to create it. On success it goes back and opens the new session's "class" route; otherwise
 * it may show the returned message.
 */
package app.attendance.ui

import androidx.compose.runtime.MutableState
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.Batch
import com.selvario.attendance.NewClass

internal suspend fun createNewClass(
    viewModel: AttendanceViewModel,
    batch: Batch,
    callbacks: NavCallbacks,
    isSaving: MutableState<Boolean>,
    form: MutableState<NewClassForm>,
    message: MutableState<String?>
) {
    isSaving.value = true
    val f = form.value
    val nc = NewClass(f.kind, batch.id(), f.day, f.start, f.end, f.topic.trim(), f.room.trim(), f.mode)
    val (session, msg) = viewModel.createClass(nc)
    // Cleared once the call returns, whether or not a session came back.
    isSaving.value = false
    if (session != null) {
        callbacks.onBack.invoke()
        callbacks.onGo.invoke("class", session.id())
    } else if (msg != "One moment\u2026") {
        // The placeholder text means a request is still pending, so it is not shown as an error.
        message.value = msg
    }
}

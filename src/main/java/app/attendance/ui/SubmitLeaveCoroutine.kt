/*
 * Builds a leave request from one snapshot of the form, maps its two half-day flags to text and
 * submits it. On success it goes back; otherwise it may store the returned message.
 */
package app.attendance.ui

import androidx.compose.runtime.MutableState
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.LeaveInput

// Coroutine body that submits a leave request and reports the outcome.
internal class SubmitLeaveCoroutine(
  private val viewModel: AttendanceViewModel,
  private val callbacks: NavCallbacks,
  private val submitting: MutableState<Boolean>,
  private val form: MutableState<LeaveForm>,
  private val error: MutableState<String>,
) {
  suspend fun run() {
    submitting.value = true
    // Read once, so every field comes from the same form value.
    val f = form.value

    val typeId = f.typeId

    val from = f.from

    // An empty end date means a single-day leave.
    val to = if (f.to.isBlank()) from else f.to

    val afterHalf = if (f.afterFirstHalf) "second" else "full"
    // For example, afterFirstHalf true and untilFirstHalf false give after_half "second" and
    // until_half "full".
    val untilHalf = if (f.untilFirstHalf) "first" else "full"

    val reason = f.reason.trim()

    val input = LeaveInput(
      type_id = typeId,
      from = from,
      to = to,
      after_half = afterHalf,
      until_half = untilHalf,
      reason = reason
    )

    val r = viewModel.submit(input)
    submitting.value = false
    // Null means success and leads to onBack. Any other text except "One moment…" is shown as the
    // error.
    if (r == null) callbacks.onBack() else if (r != "One moment…") error.value = r
  }
}

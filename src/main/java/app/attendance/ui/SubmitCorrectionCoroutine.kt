/*
 * Submits a correction built from the form's day, the trimmed reason and the given punches,
 * raising the submitting flag around the suspend call. It then marks the form done or stores the
 * returned message.
 */
package app.attendance.ui

import androidx.compose.runtime.MutableState
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.CorrectionInput
import com.selvario.attendance.ReqPunch

// Coroutine body that submits an attendance correction and reports the outcome.
internal class SubmitCorrectionCoroutine(
  private val viewModel: AttendanceViewModel,
  private val punches: List<ReqPunch>,
  private val submitting: MutableState<Boolean>,
  private val form: MutableState<CorrectForm>,
  private val done: MutableState<Boolean>,
  private val error: MutableState<String>,
) {
  suspend fun run() {
    // Raised before anything else, so the flag covers the whole suspended submission.
    submitting.value = true
    // The form is read here, so edits made during the call do not change this submission.
    val input = CorrectionInput(
      day = form.value.day, punches = punches,
      reason = form.value.reason.trim()
    )
    val r = viewModel.submit(input)
    submitting.value = false
    // A null result means success. Any other text except "One moment…" becomes the error, and that
    // exact text leaves error as it was.
    if (r == null) done.value = true else if (r != "One moment…") error.value = r
  }
}

/*
 * Submits the code text through the view model, setting busy while the call runs and storing the
 * returned pair as the answer.
 */
package app.attendance.ui

import androidx.compose.runtime.MutableState
import com.selvario.attendance.AttendanceViewModel
import kotlinx.coroutines.CoroutineScope

internal class SubmitRequestCoroutine(
    val viewModel: AttendanceViewModel,
    val busy: MutableState<Boolean>,
    val code: MutableState<String>,
    val answer: MutableState<Pair<Boolean, String>?>,
) {
    suspend fun invokeWith(scope: CoroutineScope): Unit {
        setBusy(busy, true)
        val submitted = readCodeText(code)
        val result = viewModel.submit(submitted)
        // A reply whose message is "One moment…" leaves the previous answer in place.
        if (result.second != "One moment…") setAnswer(answer, result)
        setBusy(busy, false)
    }
}

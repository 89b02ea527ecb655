/*
 * Awaits the view model's second string and stores it in the given state.
 */
package app.attendance.ui

import androidx.compose.runtime.MutableState
import com.selvario.attendance.AttendanceViewModel

private suspend fun fetchSecondStringCoroutine(viewModel: AttendanceViewModel, target: MutableState<String>) {
    target.value = viewModel.fetchSecondString()
}

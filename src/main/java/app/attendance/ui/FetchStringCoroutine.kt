package app.attendance.ui

import androidx.compose.runtime.MutableState
import com.selvario.attendance.AttendanceViewModel
import kotlinx.coroutines.CoroutineScope

/** Loads a string for [key] from the view model and stores it in [target]. */
internal fun fetchStringCoroutine(
    viewModel: AttendanceViewModel,
    key: String,
    target: MutableState<String>,
): suspend CoroutineScope.() -> Unit = {
    target.value = viewModel.fetchString(key)
}

package app.attendance.ui

import androidx.compose.runtime.MutableState
import com.selvario.attendance.AttendanceViewModel

// Coroutine body that loads a text by id into the given state.
internal class LoadStringCoroutine(
  private val viewModel: AttendanceViewModel,
  private val id: String,
  private val target: MutableState<String>,
) {
  suspend fun run() {
    // The target keeps its old value until the load returns.
    val text = viewModel.load(id)
    target.value = text
  }
}

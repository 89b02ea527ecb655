package app.attendance.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.attendance.LeaveRequest

// Lazy list item that renders a leave request with its cancel action.
internal class LeaveRequestItem(
  private val requests: List<LeaveRequest>,
  private val onCancel: (String) -> Unit,
) {
  @Composable
  fun LazyItemScope.Item(index: Int) {
    val r = requests[index]
    // The cancel button goes in as a slot and appears only for pending or approved requests.
    renderLeaveRequest(r) { CancelRequestContent(r, onCancel).Content() }
  }
}

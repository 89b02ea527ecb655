package app.attendance.ui

import staff.ui.StaffInk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.attendance.LeaveRequest

// Cancel button, shown only for pending or approved leave requests.
internal class CancelRequestContent(
  private val request: LeaveRequest,
  private val onCancel: (String) -> Unit,
) {
  @Composable
  fun Content() {
    // Any other status renders nothing.
    if (request.status == "pending" || request.status == "approved") {
      StaffQuietButton(
        "Cancel request",
        remember(onCancel, request) { CancelRequestAction(onCancel, request) },
        color = StaffInk.backColor,
      )
    }
  }

  // Click action that cancels the given request by its id.
  internal class CancelRequestAction(
    private val onCancel: (String) -> Unit,
    private val request: LeaveRequest,
  ) : () -> Unit {
    override fun invoke() {
      // Only the id reaches the callback.
      onCancel(request.id)
    }
  }
}

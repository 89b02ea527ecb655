package app.attendance.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import com.selvario.attendance.LeaveRequest

/** Team leave requests, each with the decision buttons for a leave request. */
internal fun LazyListScope.leaveRequestItems(
    requests: List<LeaveRequest>,
    decisionButtons: @Composable (isLeave: Boolean, id: String) -> Unit,
) {
    items(requests) { request ->
        LeaveRequestCard(request, true) {
            // true tells the shared buttons this id is a leave request, not an attendance request.
            decisionButtons(true, request.id)
        }
    }
}

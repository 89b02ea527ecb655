package app.attendance.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import com.selvario.attendance.AttRequest

/** Team attendance requests, each with the decision buttons for an attendance request. */
internal fun LazyListScope.attRequestItems(
    requests: List<AttRequest>,
    userId: String,
    decisionButtons: @Composable (isLeave: Boolean, id: String) -> Unit,
) {
    items(requests) { request ->
        AttRequestCard(request, userId, true) {
            // false tells the shared buttons this id is an attendance request; it must match the
            // list type.
            decisionButtons(false, request.id)
        }
    }
}

/*
 * Adds one list item per attendance request, each drawn as a card for the given user; only cards
 * whose status is exactly "pending" get a cancel button, which passes the request id to onCancel.
 */
package app.attendance.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.selvario.attendance.AttRequest
import staff.ui.StaffInk
import staff.ui.staffQuietButton

/** The user's own attendance requests; pending ones can be cancelled. */
internal fun LazyListScope.pendingRequestItems(
    requests: List<AttRequest>,
    userId: String,
    onCancel: (String) -> Unit,
) {
    items(requests) { request ->
        AttRequestCard(request, userId) {
            // The match is exact and case-sensitive, so any other status leaves the card with no
            // button.
            if (request.status == "pending") {
                // Keying remember on onCancel and request keeps the same click lambda across
                // recompositions until either one changes.
                staffQuietButton(
                    "Cancel request",
                    onClick = remember(onCancel, request) { { onCancel(request.id) } },
                    ink = StaffInk.buttonInk(),
                )
            }
        }
    }
}

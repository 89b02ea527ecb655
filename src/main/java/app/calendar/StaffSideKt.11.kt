package app.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrActions
import com.selvario.hr.HrListState
import com.selvario.hr.HrMe
import com.selvario.hr.HrRequest
import com.selvario.hr.HrStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import staff.ui.StaffInk
import staff.ui.staffCard
import staff.ui.staffChip
import staff.ui.staffEmpty

private val queueClearIcon = P.D.a(K.a.d_2.a)

/** The request list: a stale marker, the empty state and one row per request. */
private fun LazyListScope.requestItems(
    state: HrListState<HrMe>, requests: List<HrRequest>, mine: Boolean, onSelect: (String) -> Unit
) {
  // The stale marker sits above the rows under its own key.
  if (state.stale()) item("stale") {
    Text("Showing saved requests", fontSize = 12.sp, color = StaffInk.faintColor())
  }
  // An approver sees an empty queue; a member sees that nothing was asked yet.
  if (requests.isEmpty()) item("none") {
    if (mine) staffEmpty(
      queueClearIcon,
      "Nothing waits for you",
      "When someone asks for something you approve, it shows here."
    )
    else staffEmpty(
      P.av_2.a(K.a.d_2.a),
      "No requests yet",
      "A change to your profile that needs approval shows here with its state."
    )
  }
  // Ids are the row keys, so each request id must be unique in the list; Compose rejects duplicate
  // keys.
  items(requests, key = { it.id }) { req ->
    Row(
      Modifier.fillMaxWidth()
          .clickable { onSelect(req.id) }
          .padding(12.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
      // The weight lets the text column take the leftover width, so the chip and arrow keep their
      // own size.
      Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
          req.title.ifBlank { "Request" },
          fontSize = 14.sp,
          fontWeight = FontWeight.SemiBold,
          color = MaterialTheme.colorScheme.onSurface,
          maxLines = 1
        )
        // Someone approving sees who asked, and a member sees who approves; a blank name shows the
        // waiting text instead.
        val who = if (mine) req.requesterName else req.approverName
        Text(
          who.ifBlank { "Waiting on a member of the team" },
          fontSize = 12.sp,
          color = StaffInk.faintColor(),
          maxLines = 1,
          overflow = TextOverflow.Ellipsis
        )
      }
      staffChip(CalendarFormatter.DateFormatter.formatRequestLabel(req),
          stateTint(req.state))
      Text("›", color = StaffInk.faintColor())
    }
  }
}

/** The request screen's body once its status lets it show: the request with its note, message and actions. */
@Composable private fun RequestScreenContent(
    status: HrStatus,
    request: HrActions.RequestState,
    note: MutableState<String>,
    scope: CoroutineScope,
    actions: HrActions,
    id: String,
    message: MutableState<String>,
    pad: PaddingValues
) {
  // Nothing of the request is drawn when notMine returns true.
  if (notMine(status, pad)) return
  // The note is read when a decision is made, so the latest text is sent. The returned text
  // replaces the message, and a withdrawal also overwrites it.
  RequestContent(
      request,
      note.value,
      { note.value = it },
      message.value,
      pad,
      onDecide = { approve ->
        scope.launch { message.value = actions.decide(id, approve, note.value) }
      },
      onWithdraw = {
        scope.launch { message.value = actions.withdraw(id) }
      })
}

@Composable private fun requestDetailsColumn(
    req: HrRequest, tz: String?
) {
  Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
    Text(
        req.title.ifBlank { "Request" },
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurface
    )
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      staffChip(
          CalendarFormatter.DateFormatter.formatRequestLabel(req),
          stateTint(req.state))
      val submitted =
          CalendarFormatter.DateFormatter.formatDateOrNull(req.askedAt, tz)
      // The asked date is left out when it can't be formatted or comes back blank.
      if (!submitted.isNullOrBlank()) Text("Asked $submitted",
          fontSize = 12.sp,
          color = StaffInk.faintColor())
    }
    // Each non-blank line of the details gets its own Text, and blank lines are dropped, so
    // "a\n\nb" shows two lines.
    req.details.lines().filter { it.isNotBlank() }.forEach {
      Text(it, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
    }
    // The failure line shows only when a failure text is present.
    if (req.failure.isNotBlank()) Text(
        "The change could not be made: ${req.failure}",
        fontSize = 13.sp,
        color = StaffInk.backColor())
  }
}

@Composable private fun requestDetailsContent(req: HrRequest, tz: String?) {
  staffCard(modifier = Modifier.fillMaxWidth()) { requestDetailsColumn(req, tz) }
}

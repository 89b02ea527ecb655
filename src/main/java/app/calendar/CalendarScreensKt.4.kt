/*
 * Composables that render the detail text of a calendar entry and of a plan line, plus the
 * pull-to-refresh body of a plan screen. Both detail views show more when expanded: more title
 * lines and the note, and for plan lines a tappable link that passes the line's planId to
 * onOpenPlan. planScreenBody reads the shared refresh flag, config and session states and renders
 * PlanContent inside a PullToRefreshBox. Its onRefresh sets the flag before asking the controller
 * to refresh that plan.
 */
package app.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import staff.ui.staffChip
import staff.ui.StaffInk
import com.selvario.hr.CalConfig
import com.selvario.hr.CalEntry
import com.selvario.hr.CalendarController
import com.selvario.hr.PlanLine
import com.selvario.hr.CalendarSession
import com.selvario.hr.CalendarController.PlanLoadState as PlanView
import com.selvario.hr.CalendarFormatter
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight

@Composable
internal fun entryDetails(
    entry: CalEntry,
    calendarDay: Boolean,
    amber: Color,
) {
    Text(
        text = entry.title,
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = if (calendarDay) 6 else 2,
    )
    // Builds one subtitle from whichever parts exist, joined with " · ". A blank time range
    // becomes null and is dropped. For a one-day half-day entry with a time range, the result is
    // "<range> · Half day" with no date range.
    val detail = listOfNotNull(
        CalendarFormatter.timeRange(entry.fromTime, entry.toTime).ifBlank { null },
        "Half day".takeIf { entry.halfDay },
        if (entry.from != entry.to && entry.to.isNotBlank()) {
            CalendarFormatter.dateRange(entry.from, entry.to)
        } else {
            null
        },
    ).joinToString(" · ")
    // When every part is null the join yields an empty string, so no subtitle row is emitted.
    if (detail.isNotBlank()) {
        Text(
            text = detail,
            color = amber,
            fontSize = 12.sp,
        )
    }
    // Notes are shown only in the calendar-day layout, which also allows six title lines instead
    // of two.
    if (calendarDay && entry.note.isNotBlank()) {
        Text(
            text = entry.note,
            color = StaffInk.muted,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
internal fun lineDetails(
    line: PlanLine,
    writeAccess: Boolean,
    opened: Boolean,
    onOpenPlan: (String) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Lines without their own label fall back to the formatted date.
        val at = line.label.ifBlank {
            CalendarFormatter.dayLabel(line.date)
        }
        Text(
            text = at,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (opened) 6 else 2,
        )
        // Lines belonging to the current user get a "You" chip after the title, which the weight
        // keeps from being pushed off the row.
        if (line.isMine) {
            Spacer(Modifier.width(6.dp))
            staffChip("You", MaterialTheme.colorScheme.primary)
        }
    }
    // The second argument is true only for a collapsed line viewed with write access; an opened
    // line always passes false.
    val schedule = CalendarFormatter.schedule(
        line,
        writeAccess && !opened,
    )
    if (schedule.isNotBlank()) {
        Text(
            text = schedule,
            color = StaffInk.muted,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
    // A collapsed line stops after the title and schedule, so the note and plan link appear only
    // when opened.
    if (!opened) return
    if (line.note.isNotBlank()) {
        Text(
            text = line.note,
            color = StaffInk.muted,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
    // The link needs both write access and a non-blank planId, since the planId is what onOpenPlan
    // receives.
    if (!writeAccess || line.planId.isBlank()) return
    // Clipping comes before clickable, so the press ripple follows the rounded shape. The padding
    // after clickable sits inside the touch area.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(top = 6.dp)
            .clip(RoundedCornerShape(50))
            .clickable { onOpenPlan(line.planId) }
            .padding(vertical = 4.dp),
    ) {
        // With weight fill = false the text takes only the width it needs but can shrink and
        // ellipsize, keeping the arrow visible beside long plan names.
        Text(
            text = "From the plan: ${line.planName.ifBlank { "open it" }}",
            modifier = Modifier.weight(1f, fill = false),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(18.dp),
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun planScreenBody(
    view: PlanView,
    controller: CalendarController,
    planId: String,
    refreshRequested: MutableState<Boolean>,
    config: State<CalConfig>,
    session: State<CalendarSession>,
    pad: PaddingValues,
) {
    // Delegating to the caller's MutableState means setting refreshing here updates the flag the
    // caller holds.
    var refreshing by refreshRequested
    val calConfig by config
    val currentSession by session
    // The indicator only spins for a pull the user started, while the view is still loading.
    PullToRefreshBox(
        isRefreshing = refreshing && view.status.loading,
        onRefresh = {
            refreshing = true
            controller.refresh(planId)
        },
        modifier = Modifier.fillMaxSize(),
    ) {
        // The content gets the current session's userId, re-read whenever the session state
        // changes.
        PlanContent(calConfig, view, currentSession.userId, pad)
    }
}

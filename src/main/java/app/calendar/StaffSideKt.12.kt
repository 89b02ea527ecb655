package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrRequest
import com.selvario.hr.HrTrail
import staff.ui.StaffInk
import staff.ui.sectionHeader
import staff.ui.staffCard
import staff.ui.staffChip

// Numbered list of approval steps; each step gets a status chip
// ("Done", "Now" or "To come") unless its label is blank.
@Composable
private fun renderSteps(request: HrRequest) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Example with three steps, currentStep 1 and a pending request: step 1 shows "Done", step
        // 2 shows "Now", step 3 shows "To come".
        request.steps.forEachIndexed { index, step ->
            val (tint, label) = if (request.status != "approved" && index >= request.currentStep) {
                // Reached only for steps at or after currentStep on a request that isn't approved;
                // if the request isn't pending either, these steps get a blank label and so no
                // chip.
                when {
                    index == request.currentStep && request.isPending -> StaffInk.lateColor() to "Now"
                    request.isPending -> StaffInk.faintColor() to "To come"
                    else -> StaffInk.faintColor() to ""
                }
            } else {
                // Earlier steps, and every step of an approved request regardless of currentStep,
                // count as done.
                StaffInk.goodColor() to "Done"
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Numbering is 1-based, and a blank step name falls back to the role label.
                Text(
                    text = "${index + 1}. ${step.name.ifBlank { CalendarFormatter.roleLabel(step.role) }}",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp
                )
                if (label.isNotBlank()) staffChip(label, tint)
            }
        }
    }
}

@Composable
private fun LazyItemScope.renderDecisionSection(request: HrRequest) {
    Column {
        sectionHeader("Who decides")
        staffCard(modifier = Modifier.fillMaxWidth(), elevation = 14.dp) { renderSteps(request) }
    }
}

// History of the request: action, who did it, on whose behalf, comment and time.
@Composable
private fun renderTrails(request: HrRequest, fallback: String) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        request.trail.forEach { trail: HrTrail ->
            Column {
                val name = CalendarFormatter.actionLabel(trail.action)
                val detail = trail.actor
                // The separator appears only when there is an actor to show.
                val middle = if (detail.isBlank()) "" else " · $detail"
                val forPart = if (trail.onBehalfOf.isNotBlank()) " (for ${trail.onBehalfOf})" else ""
                Text(
                    text = "$name$middle$forPart",
                    color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
                    fontWeight = FontWeight.g()
                )
                if (trail.comment.isNotBlank()) {
                    Text(trail.comment, color = StaffInk.softColor(), fontSize = 13.sp)
                }
                val note = CalendarFormatter.timeLabel(trail.time, fallback)
                // A blank time label leaves out the time line entirely.
                if (note.isNotBlank()) {
                    Text(note, color = StaffInk.faintColor(), fontSize = 12.sp)
                }
            }
        }
    }
}

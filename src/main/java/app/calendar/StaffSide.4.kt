package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.lazy.LazyItemScope
import com.selvario.hr.HrEmployee
import staff.ui.StaffInk
import staff.ui.initial
import staff.ui.staffCard
import staff.ui.staffChip

// The profile details, the card that wraps them,
// and the callbacks that open each section of the staff screens.

@Composable
private fun LazyItemScope.ProfileCard(employee: HrEmployee) {
    staffCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            initial(employee.name(), 56.dp)
            Spacer(Modifier.width(14.dp))
            // The weight gives the text the width left after the 56dp initial and spacer, so long
            // names ellipsize within that width.
            Column(Modifier.weight(1f)) {
                Text(employee.name(), fontWeight = FontWeight.Bold, fontSize = 18.sp,
                    color = MaterialTheme.colorScheme.onSurface, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Blank or missing parts are dropped before joining, so a department of "Sales"
                // with no location gives "Sales" with no stray separator, and neither gives an
                // empty string.
                val dept = listOfNotNull(employee.department()?.text()?.takeIf { it.isNotBlank() },
                    employee.location()?.text()?.takeIf { it.isNotBlank() })
                    .joinToString(" · ")
                // An empty string hides this line instead of leaving a blank gap.
                if (dept.isNotBlank()) Text(dept, color = StaffInk.softColor(), fontSize = 13.sp)
                // The blank check runs before the "Reports to" wrapping, so a blank manager adds
                // nothing rather than a bare "Reports to ".
                val role = listOfNotNull(employee.designation()?.text()?.takeIf { it.isNotBlank() },
                    employee.manager()?.text()?.takeIf { it.isNotBlank() }?.let { "Reports to $it" }).joinToString(" · ")
                if (role.isNotBlank()) Text(role, color = StaffInk.softColor(), fontSize = 13.sp)
                Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (employee.employeeCode().isNotBlank()) staffChip(employee.employeeCode(), StaffInk.softColor())
                    // These chips show only on exact matches of "probation" and "on_notice"; any
                    // other value shows no chip.
                    if (employee.employmentStatus() == "probation") staffChip("On probation", StaffInk.lateColor())
                    if (employee.noticeStatus() == "on_notice") staffChip("On notice", StaffInk.backColor())
                }
            }
        }
    }
}

private fun openRequests(onNavigate: (String) -> Unit) = onNavigate("requests")
private fun openDocuments(onNavigate: (String) -> Unit) = onNavigate("documents")
private fun openTeam(onNavigate: (String) -> Unit) = onNavigate("team")
private fun openApprovals(onNavigate: (String) -> Unit) = onNavigate("approvals")

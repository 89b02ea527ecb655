package app.calendar

import P.M_2
import P.al_2
import P.av_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrEmployee
import com.selvario.hr.HrListState
import com.selvario.hr.HrMe
import staff.ui.StaffInk
import staff.ui.fact

@Composable
private fun myProfileColumn(
    waitingCount: Int,
    onAction: (String) -> Unit,
    me: HrMe,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The approvals row appears only when something is waiting, and the count is passed as its
        // last argument.
        if (waitingCount > 0) {
            linkLine(
                av_2.a(K.a.d_2.a),
                "Waiting for me",
                "Requests you approve or do not approve",
                waitingCount.toString(),
            ) {
                onAction("myprofile:approvals")
            }
        }
        linkLine(
            M_2.a(K.a.d_2.a),
            "My documents",
            "Citizenship, contract, licences, with their expiry",
        ) {
            onAction("myprofile:documents")
        }
        linkLine(
            av_2.a(K.a.d_2.a),
            "My requests",
            "What you asked for and where it stands",
        ) {
            onAction("myprofile:requests")
        }
        linkLine(
            al_2.a(K.a.d_2.a),
            "My team",
            if (me.reportCount > 0) {
                "Your lead, and the ${me.reportCount} " +
                    (if (me.reportCount == 1) "person" else "people") +
                    " you lead"
            } else {
                "Your lead and the people beside you"
            },
        ) {
            onAction("myprofile:team")
        }
    }
}

@Composable
private fun employmentSection(employee: HrEmployee, withDetail: Boolean) {
    section("Job") {
        employmentDetails(employee, withDetail)
    }
}

@Composable
private fun employmentDetails(employee: HrEmployee, withDetail: Boolean) {
    // Full-time staff get the bare role label. Others get ", part time" appended.
    val roleLine =
        CalendarFormatter.roleLabel(employee.role) +
            if (employee.fullTime) "" else ", part time"
    fact("Works as", roleLine)
    val joined = CalendarFormatter.joinedLabel(
        employee.joinDate,
        employee.joinTime,
        withDetail,
    )
    // The "Joined" row is skipped when joinedLabel returns a blank string.
    if (joined.isNotBlank()) {
        fact("Joined", joined)
    }
    fact("Stage", CalendarFormatter.stageLabel(employee.stage))
    val probationEnds = CalendarFormatter.dateLabel(employee.probationEnd)
    // The probation date shows only while stage is exactly "probation". A stored date stays hidden
    // at any other stage.
    if (probationEnds.isNotBlank() && employee.stage == "probation") {
        fact("Probation ends", probationEnds)
    }
    val contractEnds = CalendarFormatter.dateLabel(employee.contractEnd)
    if (contractEnds.isNotBlank()) {
        fact("Contract ends", contractEnds)
    }
    if (employee.workplace.isNotBlank()) {
        fact("Works at", CalendarFormatter.workplaceLabel(employee.workplace))
    }
}

@Composable
private fun contactSection(employee: HrEmployee) {
    section("Contact") {
        contactDetails(employee)
    }
}

@Composable
private fun contactDetails(employee: HrEmployee) {
    // Unlike the job rows, blank contact fields still get a row, marked "Not added".
    fact("Phone", employee.phone.ifBlank { "Not added" })
    fact("E-mail", employee.email.ifBlank { "Not added" })
}

@Composable
private fun personalSection(list: List<Pair<String, String>>) {
    section("Personal") {
        personalDetails(list)
    }
}

@Composable
private fun personalDetails(list: List<Pair<String, String>>) {
    // Rows keep the order of the list, and an empty list adds none.
    for (pair in list) {
        fact(pair.first, pair.second)
    }
}

@Composable
private fun emergencySection(employee: HrEmployee) {
    section("In an emergency") {
        emergencyContacts(employee)
    }
}

@Composable
private fun emergencyContacts(employee: HrEmployee) {
    for (contact in employee.emergencyContacts) {
        // Only the non-blank parts of name and relation are joined. A name with no relation gives
        // just the name, and both blank gives "Contact".
        val label = listOf(contact.name, contact.relation)
            .filter { it.isNotBlank() }
            .joinToString(", ")
            .ifBlank { "Contact" }
        fact(label, contact.phone)
    }
}

@Composable
private fun bankAndIdSection(
    state: HrListState<HrMe>,
    employee: HrEmployee,
) {
    section("Bank and ID numbers") {
        bankAndIdDetails(state, employee)
    }
}

@Composable
private fun bankAndIdDetails(
    state: HrListState<HrMe>,
    employee: HrEmployee,
) {
    // While loading or failed, the masked numbers are replaced by a note. The note below is always
    // shown.
    if (state.loading || state.failed) {
        Text(
            "Shown when the app can reach the server.",
            color = StaffInk.softColor(),
            fontSize = 13.sp,
        )
    } else {
        fact("Bank", CalendarFormatter.maskedLabel(employee.bankAccount))
        fact("ID numbers", CalendarFormatter.maskedLabel(employee.idNumbers))
    }
    Text(
        "The office keeps the full numbers. They are not shown in the app.",
        modifier = Modifier.padding(top = 4.dp),
        color = StaffInk.faintColor(),
        fontSize = 12.sp,
    )
}

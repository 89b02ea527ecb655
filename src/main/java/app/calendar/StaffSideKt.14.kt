package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.ui.TitleRow
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrCard
import com.selvario.hr.HrListState
import com.selvario.hr.HrTeam
import staff.ui.StaffInk
import staff.ui.initial
import staff.ui.staffQuietButton

private fun LazyListScope.teamSections(
    teams: HrListState<HrTeam>,
    team: HrTeam,
    expanded: MutableState<String>,
    onOpenLink: (String) -> Unit,
) {
    if (teams.isStale) item(key = "stale") { StaleBanner() }
    if (team.isEmpty) item(key = "none") {
        Text("No team yet — once you're assigned to one, its members show here.", color = StaffInk.softColor())
    }
    // listOfNotNull turns a missing lead into an empty list, so that section is skipped.
    for ((title, people) in listOf(
        "My lead" to listOfNotNull(team.lead),
        "People I lead" to team.reports,
        "My team mates" to team.mates,
    )) {
        // Empty sections get no header.
        if (people.isEmpty()) continue
        // The "h-" prefix keeps header keys apart from the person keys below.
        item(key = "h-$title") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = StaffInk.softColor(), fontSize = 12.sp)
                Spacer(Modifier.width(6.dp))
                Text("${people.size}", color = StaffInk.mutedColor(), fontSize = 12.sp)
            }
        }
        // Item keys carry the section title because lazy-list keys must be unique and one person
        // may sit in two sections. Expansion is tracked by card.id alone, so such a person opens
        // in both places at once. Only one id is held, so opening a card closes the last one, and
        // "" means none is open.
        items(people, key = { "$title-${it.id}" }) { card ->
            // Tapping a card toggles its contact actions.
            PersonCard(
                card,
                showActions = expanded.value == card.id,
                onOpen = { expanded.value = if (expanded.value == card.id) "" else card.id },
                onContact = onOpenLink,
            )
        }
    }
}

/** A person row: avatar, name, role · team · location (else the joined date); phone/e-mail quick actions when [showActions] is set. */
@Composable
private fun PersonCard(card: HrCard, showActions: Boolean, onOpen: () -> Unit, onContact: (String) -> Unit) {
    StaffCard(onClick = onOpen) {
        Column {
            // The join date shows only when role, team and location are all blank. Role
            // "Designer", no team and location "Pune" give "Designer · Pune".
            TitleRow(
                title = card.name,
                subtitle = listOf(card.role, card.team, card.location)
                    .filter { it.isNotBlank() }.joinToString(" · ")
                    .ifBlank { CalendarFormatter.format(card.joinDate) },
                leading = { initial(card.name, 40.dp) },
            )
            if (showActions) {
                Spacer(Modifier.height(10.dp))
                if (card.phone.isBlank() && card.email.isBlank()) {
                    Text("No phone or e-mail on their profile.", color = StaffInk.softColor(), fontSize = 13.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (card.phone.isNotBlank()) {
                        // The tel: URI keeps only digits and '+', so "+1 (555) 123-4567" becomes
                        // "tel:+15551234567".
                        staffQuietButton(card.phone, { onContact("tel:${card.phone.filter { it.isDigit() || it == '+' }}") }, modifier = Modifier.weight(1f), icon = Icons.Filled.Call)
                    }
                    if (card.email.isNotBlank()) {
                        staffQuietButton("E-mail", { onContact("mailto:${card.email}") }, modifier = Modifier.weight(1f), icon = Icons.Filled.Email)
                    }
                }
            }
        }
    }
}

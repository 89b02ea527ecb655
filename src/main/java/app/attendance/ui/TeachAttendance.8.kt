package app.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.attendance.Batch
import staff.ui.StaffInk
import staff.ui.choiceChip
import staff.ui.sectionHeader
import staff.ui.staffButton
import staff.ui.staffCard
import staff.ui.staffNote

/**
 * This composable holds no form state. Every edit is sent to onForm as a new NewClassForm, and the
 * caller must pass it back in as form for the screen to change.
 */
@Composable
fun NewClassContent(
    form: NewClassForm,
    found: List<Batch> = emptyList(),
    busy: Boolean = false,
    error: String? = null,
    onForm: (NewClassForm) -> Unit = {},
    onSave: () -> Unit = {},
    padding: PaddingValues = PaddingValues(16.dp),
) {
    val scroll = rememberScrollState()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        sectionHeader("Who is the class for")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Changing the kind clears batchId, so a batch picked under the other kind is never
            // kept with the new one. Both chips do this, even when the tapped kind is already
            // selected.
            choiceChip("A course", form.kind() == "course") { onForm(form.copy(kind = "course", batchId = "")) }
            choiceChip("A package", form.kind() == "package") { onForm(form.copy(kind = "package", batchId = "")) }
        }

        val batch = form.batch()
        // Once a batch is chosen, the search box and match list give way to that batch's card.
        // Picking a match sets batchId, which switches this branch.
        if (batch != null) {
            staffCard(Modifier.fillMaxWidth(), padding = 14.dp) {
                BatchInfoDialog(batch, onForm, form)
            }
        } else {
            TextBox(
                if (form.kind() == "package") "Find the package" else "Find the course",
                form.search(),
                { onForm(form.updateTitle(it)) },
            )
            // Only the first eight matches are offered.
            found.take(8).forEach { batch ->
                staffCard(Modifier.fillMaxWidth(), onClick = { onForm(form.copy(batchId = batch.id)) }, padding = 12.dp) {
                    BatchLabel(batch)
                }
            }
            // The empty-result note needs a non-blank search, so a blank box shows nothing instead
            // of a false "nothing found".
            if (found.isEmpty() && form.search().isNotBlank()) {
                Text("Nothing with that name.", color = StaffInk.softColor(), fontSize = 13.sp)
            }
        }

        sectionHeader("When")
        DayField("Day", form.date(), Modifier.fillMaxWidth()) { onForm(form.updateDateField(it)) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            TimeField("Starts", form.start(), Modifier.weight(1f)) { onForm(form.updateStartField(it)) }
            TimeField("Ends", form.end(), Modifier.weight(1f), 10) { onForm(form.updateEndField(it)) }
        }
        Text("Times are in your institute's own time zone.", color = StaffInk.softColor(), fontSize = 12.sp)

        sectionHeader("How attendance is taken")
        // Modes are told apart by the strings "roll" and "code" from form.mode().
        ModeChoice(
            "Roll call",
            "You mark the students. Everyone you do not mark is present when you close the class.",
            selected = form.mode() == "roll",
        ) { onForm(form.selectRollMode()) }
        ModeChoice(
            "Door code",
            "Students type the 6 digits you show in the room. Everyone who does not is absent when you close the class.",
            selected = form.mode() == "code",
        ) { onForm(form.selectCodeMode()) }

        TextBox("Topic (optional)", form.notes(), { onForm(form.updateNotesField(it)) })
        TextBox("Room (optional)", form.location(), { onForm(form.updateLocationField(it)) })

        if (error != null) staffNote(error)
        staffButton("Make the class", onSave, Modifier.fillMaxWidth(), busy = busy)
    }
}

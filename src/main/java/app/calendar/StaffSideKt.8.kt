package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.ui.DayField
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrField
import staff.ui.StaffInk
import staff.ui.choiceChip
import staff.ui.sectionHeader

// Personal-details section of the staff profile form: gender, date of birth and marital status,
// then the free-text personal fields and the two address fields, each bound to its draft value.
@Composable
private fun PersonalInfoSection(
    fields: Map<String, HrField>,
    draft: HrChangeDraft,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        sectionHeader("Personal")
        // A field is shown only when its "personal."-prefixed key is in fields, but
        // draft.personalFields.getValue throws if the bare key is missing, so the draft must hold
        // every key this section reads.
        fields["personal.gender"]?.let { f ->
            val v = draft.personalFields.getValue("gender")
            Column {
                Text(f.label, color = StaffInk.softText, fontSize = 13.sp)
                Row(
                    Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    for (choice in listOf("female", "male", "other")) {
                        // A chip shows as selected when the stored value equals its lowercase
                        // choice string; the formatted label is display only, so the draft stores
                        // "female", "male" or "other".
                        choiceChip(CalendarFormatter.DateFormatter.label(choice), v.value == choice) { v.assignText(choice) }
                    }
                }
                FieldDetails(f.details)
            }
        }
        fields["personal.dob"]?.let { f ->
            val v = draft.personalFields.getValue("dob")
            Column {
                DayField(f.label, v.value) { v.assignTextChecked(it) }
                FieldDetails(f.details)
            }
        }
        fields["personal.maritalStatus"]?.let { f ->
            val v = draft.personalFields.getValue("maritalStatus")
            Column {
                Text(f.label, color = StaffInk.softText, fontSize = 13.sp)
                Row(
                    Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    for (choice in listOf("single", "married", "other")) {
                        choiceChip(CalendarFormatter.DateFormatter.label(choice), v.value == choice) { v.assignTextAlt(choice) }
                    }
                }
                FieldDetails(f.details)
            }
        }
        // Each key is read from the draft without a prefix and looked up in fields as
        // "personal.<key>"; list order is on-screen order.
        listOf("bloodGroup", "nationality", "fatherName", "motherName", "grandfatherName", "spouseName", "personalEmail").forEach { k ->
            val v = draft.personalFields.getValue(k)
            EditProfileText(fields, "personal.$k", v.value) { v.assignTextAltChecked(it) }
        }
        listOf("permanentAddress", "currentAddress").forEach { k ->
            val v = draft.personalFields.getValue(k)
            // Both address fields get a two-line input.
            EditProfileText(fields, "personal.$k", v.value, lines = 2) { v.assignTextLast(it) }
        }
    }
}

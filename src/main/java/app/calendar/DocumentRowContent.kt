/*
 * Draws one HR document as a Compose row: a title row with leading icon and trailing thumbnail, a
 * status line with optional chips, and a remove control that appears only for removable, unchecked
 * documents. The remove control reads the shared selection state, which holds at most one document
 * id. A row shows its confirm prompt only while that id equals its own, so at most one row sharing
 * the same state prompts at a time. Taps are handed to action objects built from selection, the
 * document and onSelect.
 */
package app.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.ui.TitleRow
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrDocument
import staff.ui.StaffInk
import staff.ui.staffChip

internal class DocumentRowContent(
    private val document: HrDocument,
    private val label: String,
    private val tint: Color,
    private val thumbnailUrl: String?,
    private val selected: Boolean,
    private val selection: MutableState<String?>,
    private val onSelect: (HrDocument) -> Unit,
) {
    @Composable
    fun render() {
        // Subtitle parts that are blank are dropped, and so is a name equal to the title, so a
        // title "Contract" with name "Contract", description "Signed" and a blank formatted date
        // gives the subtitle "Signed".
        Column {
            // Title row: the document title plus a subtitle made of its non-blank details.
            TitleRow(
                title = document.title,
                subtitle = listOfNotNull(document.name.takeIf { it.isNotBlank() && it != document.title }, document.description.takeIf { it.isNotBlank() }, CalendarFormatter.DateFormatter.formatDate(document.date, null).takeIf { it.isNotBlank() }).joinToString(" · "),
                leading = { DocumentIconContent(document, label, tint).renderIcon() },
                trailing = { DocumentThumbnailContent(thumbnailUrl, document).renderThumbnail() },
            )

            // Metadata line: status text, optional detail chip and checked state.
            Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the status text take the spare width and pushes the chips to the
                // row's end; only the exact status "expired" gets the stronger colour.
                Text(text = CalendarFormatter.DateFormatter.formatStatus(document, selected), modifier = Modifier.weight(1f), color = if (document.status == "expired") StaffInk.back else StaffInk.soft, fontSize = 12.sp)
                // The detail chip appears only when the formatter returns non-blank text.
                CalendarFormatter.DateFormatter.formatDetail(document).takeIf { it.isNotBlank() }?.let { detail ->
                    staffChip(label = detail, color = tint)
                }
                // Checked documents never get the remove row below, so this chip also marks which
                // rows can offer removal.
                if (!document.checked) {
                    staffChip(label = "Not checked", color = StaffInk.soft)
                }
            }

            // Inline two-step remove: the first tap selects this document,
            // then the confirm row offers Keep or Remove.
            if (document.removable && !document.checked) {
                Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The prompt shows only when the stored id equals this document's id; any
                    // other value, including null, shows the single Remove link.
                    if (selection.value == document.id) {
                        Text(text = "Remove this document?", modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                        // Keying remember on the captured values reuses the same action across
                        // recompositions and rebuilds it only when one of them changes.
                        Text(text = "Keep", modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = remember(selection) { ClearSelectionAction(selection = selection) }).padding(8.dp), color = StaffInk.soft, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                        Text(text = "Remove", modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = remember(selection, onSelect, document) { ClearAndInvokeAction(callback = onSelect, document = document, selection = selection) }).padding(8.dp), color = StaffInk.back, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    } else {
                        // This link pads only vertically, unlike the 8dp padding on all sides of
                        // the confirm buttons.
                        Text(text = "Remove", modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = remember(selection, document) { SelectDocumentAction(document = document, selection = selection) }).padding(vertical = 4.dp), color = StaffInk.back, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    }
}

/*
 * Lays out one request as a title row above a row holding a status-coloured chip and the creation
 * date; useTitle decides both the title text and whether a custom title slot is given.
 */
package app.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.ui.TitleRow
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrRequest
import staff.ui.StaffInk
import staff.ui.staffChip

internal class RequestDetailContent(
    private val useTitle: Boolean,
    private val request: HrRequest,
) {

    @Composable
    fun Content() {
        Column {
            // Meta shows only the first line of details; empty details give an empty string.
            TitleRow(
                title = if (useTitle) {
                    // A blank title, such as whitespace only, falls back to typeLabel.
                    request.title.ifBlank { request.typeLabel }
                } else {
                    request.typeLabel
                },
                meta = request.details
                    .lineSequence()
                    .firstOrNull()
                    .orEmpty(),
                maxLines = 1,
                trailingIcon = AppColors.ChatComposables.TrailingIcon(),
                titleContent = if (useTitle) {
                    { RequestTextContent(request).RenderText() }
                } else {
                    // With useTitle off, titleContent is null and only the plain typeLabel is
                    // supplied.
                    null
                },
            )

            Row(
                modifier = Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                staffChip(
                    CalendarFormatter.DateFormatter.chipText(request),
                    textColorFor(request.status),
                )
                // The weighted spacer takes the leftover width, pushing the date to the row's end.
                Spacer(Modifier.weight(1f))
                // Keeps the text before the first comma of the formatted date, or all of it if
                // there is no comma.
                Text(
                    CalendarFormatter.DateFormatter.formatDate(request.createdAt, null).substringBefore(","),
                    color = StaffInk.instance.faintColor(),
                    fontSize = 12.sp,
                )
            }
        }
    }
}

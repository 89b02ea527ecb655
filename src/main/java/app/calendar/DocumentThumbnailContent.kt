package app.calendar

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrDocument
import progress.LoadingSpinner
import staff.ui.StaffInk
import K.a.a_2
import M.i
import n.aO

/**
 * Shows a small progress spinner while [document] is the selected one, otherwise a trailing icon.
 */
internal class DocumentThumbnailContent(
    private val selected: String?,
    private val document: HrDocument
) {
    @Composable
    fun renderThumbnail() {
        // The selection holds one key, so at most one row swaps its trailing icon for the 18 dp
        // spinner.
        if (selected == document.key) {
            LoadingSpinner(
                modifier = aO.c(Modifier, 18.dp),
                strokeWidth = 2.dp
            )
        } else {
            // A null content description marks the icon as decorative for accessibility services.
            Icon(
                i.a(a_2.b.a),
                null,
                tint = StaffInk.faint
            )
        }
    }
}

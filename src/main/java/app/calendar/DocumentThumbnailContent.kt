/*
 * Fills a row's trailing slot by comparing the selected key with the document's key, showing a
 * small spinner for the matching row and a faint arrow for every other row.
 */
package app.calendar

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrDocument
import staff.ui.StaffInk
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator

/**
 * Shows a small progress spinner while [document] is the selected one, otherwise a trailing icon.
 */
internal class DocumentThumbnailContent(
    private val selected: String?,
    private val document: HrDocument
) {
    @Composable
    fun renderThumbnail() {
        if (selected == document.key) {
            // The 18 dp size and 2 dp stroke keep the spinner small enough for the trailing slot.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            // A null content description marks the arrow as decorative, so accessibility services
            // skip it.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                null,
                tint = StaffInk.faint
            )
        }
    }
}

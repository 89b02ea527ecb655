/*
 * Picks an icon from the document's MIME type and a tint from whether its key equals the selected
 * key, then passes both to iconPatch at a fixed 38 dp.
 */
package app.calendar

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrDocument
import staff.ui.iconPatch
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.ui.graphics.Color

/**
 * Document icon chosen by MIME type (PDF, image or generic), tinted with [color] when the
 * document is the selected one.
 */
internal class DocumentIconContent(
    private val document: HrDocument,
    private val selected: String?,
    private val color: Color
) {
    @Composable
    fun renderIcon() {
        val icon = when {
            // An exact, case-sensitive match, so any other spelling of the PDF type falls through
            // to the generic icon.
            document.mimeType == "application/pdf" -> Icons.Outlined.PictureAsPdf
            // A prefix test, so any image subtype, such as image/png, gets the image icon.
            document.mimeType.startsWith("image/") -> Icons.Outlined.Image
            else -> Icons.Outlined.Description
        }
        val tint = if (document.key == selected) color else MaterialTheme.colorScheme.primary
        iconPatch(icon, tint, 38.dp)
    }
}

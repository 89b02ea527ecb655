package app.calendar

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrDocument
import staff.ui.iconPatch
import K.a.d_2
import P.M_2
import P.at
import P.bi_2

/**
 * Document icon chosen by MIME type (PDF, image or generic), tinted with [color] when the
 * document is the selected one.
 */
internal class DocumentIconContent(
    private val document: HrDocument,
    private val selected: String?,
    private val color: Long
) {
    @Composable
    fun renderIcon() {
        // An exact PDF match is checked first, then any image/ subtype. Every other MIME type gets
        // the generic icon.
        val icon = when {
            document.mimeType == "application/pdf" -> bi_2.a(d_2.a)
            document.mimeType.startsWith("image/") -> at.a(d_2.a)
            else -> M_2.a(d_2.a)
        }
        // Only the document whose key matches the selection takes [color]. All others use the
        // theme color.
        val tint = if (document.key == selected) color else MaterialTheme.colorScheme.a()
        iconPatch(icon, tint, 38.dp)
    }
}

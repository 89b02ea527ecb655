/*
 * Renders the document at a list index as a full-width card whose click runs a remembered
 * DocumentClickAction, with the row drawn by DocumentRowContent. The document's status picks the
 * tone colour passed to the row. The other constructor values, including the shared error state
 * and the open-failure callback, go to the row unchanged.
 */
package app.calendar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrDocument
import staff.ui.StaffCard
import staff.ui.StaffInk

internal class DocumentListItem(
    private val documents: List<HrDocument>,
    private val onDocumentClick: (HrDocument) -> Unit,
    private val titlePrefix: String,
    private val statusText: String,
    private val highlight: Boolean,
    private val errorState: MutableState<String?>,
    private val onOpenFailed: (HrDocument) -> Unit
) {
    @Composable
    fun invoke(p1: LazyItemScope, p2: Int) {
        val document = documents[p2]
        // Any status other than these three, such as "pending", falls back to the soft colour.
        val tone = when (document.status) {
            "expired" -> StaffInk.backColor()
            "soon" -> StaffInk.lateColor()
            "fresh" -> StaffInk.goodColor()
            else -> StaffInk.softColor()
        }
        // The click handler stays cached in the composition until one of its keys changes.
        val onClick = remember(onDocumentClick, document) { DocumentClickAction(onDocumentClick, document) }
        StaffCard(Modifier.fillMaxWidth(), onClick, padding = 12.dp) {
            DocumentRowContent(document, titlePrefix, tone, statusText, highlight, errorState, onOpenFailed).render()
        }
    }
}

package app.calendar

import androidx.compose.runtime.MutableState
import com.selvario.hr.HrDocument

/**
 * Marks [document] as the selected one.
 */
internal class SelectDocumentAction(
    private val document: HrDocument,
    private val selection: MutableState<String?>
) : () -> Unit {
    /**
     * Replaces any earlier selection, since only one id is held (the row asks to confirm by its id).
     */
    override fun invoke() = selection.setSelectedKey(document.id)
}

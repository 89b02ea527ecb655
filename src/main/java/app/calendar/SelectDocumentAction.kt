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
     * Replaces any earlier selection, since only one key is held.
     */
    override fun invoke() = selection.setSelectedKey(document.key)
}

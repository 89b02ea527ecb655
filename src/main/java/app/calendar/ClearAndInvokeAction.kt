package app.calendar

import androidx.compose.runtime.MutableState
import com.selvario.hr.HrDocument

/**
 * Clears the selected document key, then passes [document] to [callback].
 */
internal class ClearAndInvokeAction(
    private val callback: (HrDocument) -> Unit,
    private val document: HrDocument,
    private val selection: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Clearing first means the callback runs with no document marked as selected.
        selection.setSelectedKey(null)
        callback(document)
    }
}

package app.calendar

import androidx.compose.runtime.MutableState

/**
 * Clears the selected document key.
 */
internal class ClearSelectionAction(
    private val selection: MutableState<String?>
) : () -> Unit {
    /**
     * Null means no document is selected.
     */
    override fun invoke() = selection.setSelectedKey(null)
}

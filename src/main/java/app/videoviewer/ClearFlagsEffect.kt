/*
 * Suspend effect that sets both supplied boolean states to false when either clear option was
 * chosen at construction.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ClearFlagsEffect(
    private val clearEnabled: Boolean,
    private val clearSelected: Boolean,
    private val enabledFlag: MutableState<Boolean>,
    private val selectedFlag: MutableState<Boolean>
) {
    suspend fun invokeInScope(scope: CoroutineScope) {
        // Either option alone resets both flags; with both options false, neither state is
        // touched.
        if (clearEnabled || clearSelected) {
            setEnabled(enabledFlag, false)
            setSelected(selectedFlag, false)
        }
    }
}

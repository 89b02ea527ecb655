/*
 * Resets a boolean flag once the chapter bookmark state is idle, with no save in progress and no
 * edit state open.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class ClearFlagAction(
    private val stateHolder: State<ChapterBookmarkUiState>,
    private val flag: MutableState<Boolean>
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        val state = stateHolder.value
        val isNotSaving = !state.isSaving
        val hasNoEditState = state.editState == null
        val isFlagSet = flag.value
        // All three checks must pass: with isSaving true, the flag stays set even when editState
        // is null.
        if (isNotSaving && hasNoEditState && isFlagSet) {
            flag.value = false
        }
    }
}

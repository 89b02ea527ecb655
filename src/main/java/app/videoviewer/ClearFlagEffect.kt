/*
 * Effect body that clears a boolean flag once the state resolved by resolveLabel has finished
 * loading without error.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class ClearFlagEffect(
    val state: State<BookmarkSheetState>,
    val flag: MutableState<Boolean>
) {
    suspend fun CoroutineScope.runInScope() {
        resolveLabel(state).run {
            if (!isLoading && error == null) {
                val shouldClear = isFlagSet(flag)
                // Writes only when the flag is set, so an already cleared flag gets no redundant
                // write.
                if (shouldClear) setFlag(flag, false)
            }
        }
    }
}

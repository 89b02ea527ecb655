/*
 * Turns the flag off once the bookmark UI state is neither loading nor in error, but only if the
 * flag currently reads true; otherwise nothing changes.
 */
package app.videoviewer

private class ResetFlagLambda(
    private val uiState: androidx.compose.runtime.State<app.videoviewer.ChapterBookmarkUiState>,
    private val flag: androidx.compose.runtime.MutableState<Boolean>?
) {
    suspend fun launchFlagReset(scope: kotlinx.coroutines.CoroutineScope) {
        if (!readBookmarkUiState(uiState).isLoading && readBookmarkUiState(uiState).error == null && isStateTrue(flag)) {
            setStateFlag(flag, false)
        }
    }
}

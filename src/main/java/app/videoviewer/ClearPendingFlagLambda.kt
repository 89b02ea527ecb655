/*
 * Sets dialogShown to false once the viewer settings report no loading and no error. For example,
 * isLoading false, error null and a shown dialog gives false. If isLoading is true, nothing
 * changes.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class ClearPendingFlagLambda(
    private val playerState: State<ViewerSettings?>,
    private val dialogShown: MutableState<Boolean>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        // Clear the flag once loading has finished without an error
        if (!(playerState.getViewerSettings().isLoading) && playerState.getViewerSettings().error == null) {
            // Writes only while the flag is set, so a flag that is already false is never written
            // again.
            if (dialogShown.isDialogShown()) {
                dialogShown.setDialogShown(false)
            }
        }
    }
}

/*
 * Effect body that clears the video and comment flags on a reset request.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ResetFlagsEffect(
    val resetVideo: Boolean,
    val resetComments: Boolean,
    val videoFlag: MutableState<Boolean>,
    val commentFlag: MutableState<Boolean>
) {
    suspend fun CoroutineScope.runInScope() {
        // Both flags clear together even if only one reset is requested.
        if (resetVideo || resetComments) {
            applyFlag(videoFlag, false)
            storeFlag(commentFlag, false)
        }
    }
}

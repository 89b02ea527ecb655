/*
 * If flagA or flagB is true, calls setOverlayVisible(false) on stateA and setLoading(false) on
 * stateB. When both flags are false, neither state is written.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ResetFlagsLambda(
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val stateA: MutableState<Boolean>,
    private val stateB: MutableState<Boolean>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        if (flagA || flagB) {
            stateA.setOverlayVisible(false)
            stateB.setLoading(false)
        }
    }
}

/*
 * Suspends for 500 milliseconds and then passes lockState and false to
 * FullControlComposable.setScreenLocked. It has the same shape as ResetAfterDelay.
 */
package app.playercontrols

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class DelayedResetTask(
    private val lockState: MutableState<Boolean>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(500)
        FullControlComposable.setScreenLocked(lockState, false)
    }
}

/*
 * Coroutine body that suspends for 500 milliseconds and then calls
 * FullControlComposable.setScreenLocked with resetLock and false.
 */
package app.playercontrols

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class ResetAfterDelay(
    private val resetLock: MutableState<Boolean>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(500)
        FullControlComposable.setScreenLocked(resetLock, false)
    }
}

/*
 * After 650 ms hides the speed menu, then 200 ms later zeroes the speed factor, so the reset lands
 * 850 ms in.
 */
package app.videoplayer.ui

import X.aA
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedHideLambda(
    private val speedMenuShown: aA<Boolean>,
    private val speedFactor: aA<Float>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(650L)
        writeSpeedMenuShown(speedMenuShown, false)
        delay(200L)
        writeSpeedFactor(speedFactor, 0f)
    }
}

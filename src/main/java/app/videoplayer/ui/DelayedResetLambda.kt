/*
 * Hides the options after 650 ms, then 200 ms later resets the accumulated seek to zero, 850 ms
 * after starting.
 */
package app.videoplayer.ui

import X.aA
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedResetLambda(
    private val options: aA<Boolean>,
    private val accumulated: aA<Float>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(650L)
        writeOptionsShown(options, false)
        delay(200L)
        writeAccumulatedSeek(accumulated, 0f)
    }
}

package app.animation

import Z.aB
import kotlinx.coroutines.delay

/**
 * Hides the skip indicator after a delay, then resets the volume level.
 */
suspend fun launchPulse(
    skipVisibleState: aB<Boolean>,
    volumeState: aB<Float>,
) {
    delay(650L)
    skipVisibleState.value = false
    // Volume resets 200 ms after hiding, 850 ms after start in total.
    delay(200L)
    volumeState.value = 0.0f
}

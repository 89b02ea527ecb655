package app.animation

import Z.aB
import kotlinx.coroutines.delay

/**
 * Hides the overlay after a delay, then resets the speed scale.
 */
suspend fun launchPulseReset(
    overlayState: aB<Boolean>,
    speedState: aB<Float>,
) {
    delay(650L)
    overlayState.value = false
    // Speed resets 200 ms after the overlay hides, 850 ms from start.
    delay(200L)
    speedState.value = 0.0f
}

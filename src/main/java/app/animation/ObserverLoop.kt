package app.animation

import aM.C
import aM.I
import aM.p
import app.platform.PlayerConfig
import Z.aB

/**
 * Input loop that clears the flag once a matching event arrives.
 */
class ObserverLoop(
    private val config: PlayerConfig,
    private val lockState: aB<Boolean>,
    private val flagState: aB<Boolean>,
) : C {
    override suspend fun a(value: I) {
        // Does nothing when auto-lock is off or already locked.
        if (!config.isAutoLockEnabled || lockState.value) return
        // There is no break, so only an exception or cancellation leaves this loop.
        while (true) {
            value.a {
                // Cleared at the start of every round.
                flagState.value = false
                var event = this.a()
                // Wait for one of the two event types that end the wait.
                while (event.e() != p.a.c() && event.e() != p.a.f()) {
                    event = this.a()
                }
                if (flagState.value) {
                    flagState.value = false
                }
            }
        }
    }
}

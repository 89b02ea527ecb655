package app.animation

import aM.C
import aM.I

/**
 * Input handler that ignores everything it receives.
 */
object NoOpCollector : C {
    /**
     * Returns at once, so any input passed here is dropped without effect.
     */
    override suspend fun a(value: I) = Unit
}

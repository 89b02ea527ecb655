/*
 * Implements the suspending action with an empty body that returns immediately.
 */
package app.videoplayer.ui

import aM.D
import aM.J_2

object NoopSuspendAction : D {
    override suspend fun a(runner: J_2) {
        // Intentionally empty.
    }
}

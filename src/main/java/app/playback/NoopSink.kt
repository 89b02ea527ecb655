/*
 * A shared object whose suspend a call ignores every value it receives.
 */
package app.playback

import aM.C
import aM.I

object NoopSink : C {
    override suspend fun a(value: I) {}
}

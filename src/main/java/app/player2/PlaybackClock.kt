/*
 * Tracks elapsed playback time as a stored total plus the span running since startedAt, next to
 * volatile active, stalled and position fields. start and stop fold the running span into the
 * stored total, and reset zeroes it and starts timing again.
 */
package app.player2

internal class PlaybackClock {
    @Volatile var active = true
    @Volatile var stalled = false
    @Volatile var position = 0
    @Volatile private var startedAt = 0L
    @Volatile private var storedMillis: Long = 0
    @Volatile private var timing = false

    val elapsedMillis: Long
        get() = if (timing) storedMillis + (System.currentTimeMillis() - startedAt) else storedMillis

    fun setElapsedMillis(value: Long) {
        storedMillis = value
        if (timing) startedAt = System.currentTimeMillis()
    }

    fun start() {
        if (!timing) {
            startedAt = System.currentTimeMillis()
            timing = true
        }
    }

    fun stop() {
        if (timing) {
            storedMillis += System.currentTimeMillis() - startedAt
            timing = false
        }
    }

    fun reset() {
        storedMillis = 0
        startedAt = System.currentTimeMillis()
        timing = true
    }
}

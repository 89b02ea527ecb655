/*
 * Measures elapsed milliseconds across start and stop runs. accumulated holds finished time, and
 * while running, elapsed adds the time since startTime.
 */
package app.hls

internal class Stopwatch {
    @Volatile
    private var startTime: Long = 0
    @Volatile
    private var accumulated: Long = 0
    @Volatile
    private var running: Boolean = false
    @Volatile
    var active = true
    @Volatile
    var paused: Boolean = false
    @Volatile
    var rate: Int = 0
    val elapsed: Long
        get() = if (running) {
            accumulated + (System.currentTimeMillis() - startTime)
        } else accumulated

    fun start() {
        if (!running) {
            startTime = System.currentTimeMillis()
            running = true
        }
    }

    fun stop() {
        if (running) {
            val now = System.currentTimeMillis()
            running = false
            accumulated += (now - startTime)
        }
    }

    /**
     * Replaces accumulated instead of adding to it, and restarts the current run so time before
     * the call is not counted twice.
     */
    fun accumulateElapsedTime(elapsed: Long) {
        this.accumulated = elapsed
        if (running)
            startTime = System.currentTimeMillis()
    }

    /**
     * Zeroes the total and leaves the watch running from now, even if it was stopped.
     */
    fun reset() {
        this.accumulated = 0L
        startTime = System.currentTimeMillis()
        running = true
    }

}

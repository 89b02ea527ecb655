package com.selvario

import diagnostics.AppLog

/**
 * Measures how long the app takes from the start of main to its first drawn frame.
 */
object LaunchTiming {

    @Volatile
    private var startedAt = 0L

    fun begin() {
        startedAt = System.nanoTime()
    }

    /** Logs the time to the first frame once; later calls do nothing. */
    fun firstFrameShown() {
        val started = startedAt
        if (started == 0L) return
        startedAt = 0L
        AppLog.log("I", "Startup", "first frame shown ${(System.nanoTime() - started) / 1_000_000} ms after launch")
    }
}

package com.selvario.common.security

import diagnostics.AppLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps the app's screens out of screen recordings: while a known recorder runs on this computer,
 * [ScreenCaptureMonitor.isCaptured] is true and the app covers its content.
 */
object CaptureGuard {

    private const val POLL_MILLIS = 3_000L

    /** Executable names (without extension, lower case) of screen recorders. */
    private val recorders = setOf(
        "obs", "obs64", "obs32", "simplescreenrecorder", "kazam", "vokoscreen", "vokoscreenng",
        "recordmydesktop", "peek", "kooha", "bandicam", "camtasia", "camrec", "screenrec"
    )

    private val started = AtomicBoolean(false)

    /** Starts the watch once, on a daemon thread. */
    fun start() {
        if (!started.compareAndSet(false, true)) return
        Thread({
            while (true) {
                check()
                Thread.sleep(POLL_MILLIS)
            }
        }, "capture-guard").apply {
            isDaemon = true
            start()
        }
    }

    /** One look at the running processes. */
    fun check() {
        val commands = ProcessHandle.allProcesses().map { it.info().command().orElse("") }.toList()
        val recorder = runningRecorder(commands)
        ToolDetector.check(commands)
        val captured = recorder != null
        if (ScreenCaptureMonitor.state.value != captured) {
            AppLog.log("W", "Security", if (captured) "screen recorder running: $recorder" else "screen recorder closed")
        }
        ScreenCaptureMonitor.state.value = captured
    }

    /** The first command among [commands] that is a screen recorder, or null. */
    fun runningRecorder(commands: List<String>): String? = commands.firstOrNull { command ->
        val name = command.substringAfterLast('/').substringAfterLast('\\').lowercase().substringBefore(".exe")
        name in recorders
    }
}

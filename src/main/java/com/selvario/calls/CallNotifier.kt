/*
 * Runs desktop call alerts. Incoming calls add their id to a ring set and raise the app window,
 * outgoing calls add theirs to a ringback set, and each set drives at most one tone thread. The
 * end, hang-up and cancel entry points all lead to one removal that drops the id from both sets
 * and stops a thread once its set is empty. Both sets and both player fields change only inside
 * synchronized(this), so starts and removals from different threads stay consistent. Window
 * raising is posted to the Swing event thread, and tones are generated sample by sample on a
 * daemon thread.
 */
package com.selvario.calls

import java.awt.Frame
import java.awt.Taskbar
import java.awt.Window
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.SourceDataLine
import javax.sound.sampled.TargetDataLine
import javax.swing.SwingUtilities
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * Desktop call controller: plays a ring or ringback tone while matching calls are active and raises the
 * app window for incoming calls. Calls are tracked by id; a tone stops when its last call ends.
 */
class CallNotifier : CallManager {

    override val isEnabled: Boolean = true

    /**
     * Probes capture on the IO dispatcher at 16 kHz, 16-bit, signed, mono, little-endian. The line
     * is opened, started, stopped and closed, and any failure, including an unsupported or
     * unavailable line, yields false.
     */
    override suspend fun hasMicrophone(): Boolean = withContext(Dispatchers.IO) {
        try {
            val format = AudioFormat(16_000f, 16, 1, true, false)
            val info = DataLine.Info(TargetDataLine::class.java, format)
            if (!AudioSystem.isLineSupported(info)) {
                false
            } else {
                val line = AudioSystem.getLine(info) as TargetDataLine
                line.open(format)
                line.start()
                line.stop()
                line.close()
                true
            }
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * No replay or buffer is configured, so only collectors already subscribed receive an emitted
     * state.
     */
    private val stateFlow: MutableSharedFlow<CallState> = MutableSharedFlow()
    override fun getStateFlow(): MutableSharedFlow<CallState> = stateFlow

    /**
     * One route, DEFAULT, serves as both the current route and the only available one.
     */
    override val ringState: MutableStateFlow<RingState> =
        MutableStateFlow(RingState(AudioRoute.DEFAULT, listOf(AudioRoute.DEFAULT)))

    /**
     * Duplicate ids are ignored, so starting the same call twice still needs only one removal.
     */
    private val ringingCallIds = LinkedHashSet<String>()
    private var ringer: RingtonePlayer? = null
    private val ringbackCallIds = LinkedHashSet<String>()
    private var ringbackRinger: RingtonePlayer? = null

    /**
     * Adds the id and starts the ring thread only if none exists. The window is raised on every
     * call, even when ringing is already under way.
     */
    override fun startRinging(call: CallView) {
        synchronized(this) {
            ringingCallIds.add(call.id)
            val current = ringer
            if (current == null) {
                ringer = RingtonePlayer().also { it.start() }
            }
            bringToFront()
        }
    }

    /** Ringback only starts when no incoming ring is playing. */
    override fun startRingback(call: CallView) {
        synchronized(this) {
            ringbackCallIds.add(call.id)
            if (ringbackRinger == null && ringer == null) {
                ringbackRinger = RingtonePlayer(ringback = true).also { it.start() }
            }
        }
    }

    override fun endCall(id: String) = removeCall(id)

    override fun hangUp(id: String, reason: String) = removeCall(id)

    override fun cancelCall(id: String) = removeCall(id)

    /** Only one audio route is offered on desktop, so there is nothing to switch. */
    override fun setAudioRoute(route: AudioRoute) {
    }

    /**
     * An unknown id does nothing harmful. Each set is checked on its own, so ending an incoming
     * call leaves ringback for other ids playing.
     */
    private fun removeCall(id: String) {
        synchronized(this) {
            ringingCallIds.remove(id)
            if (ringingCallIds.isEmpty()) {
                // Stopping only signals the thread. Clearing the field lets the next startRinging
                // create a fresh player.
                ringer?.stopRinging()
                ringer = null
            }
            ringbackCallIds.remove(id)
            if (ringbackCallIds.isEmpty()) {
                ringbackRinger?.stopRinging()
                ringbackRinger = null
            }
        }
    }

    // ---- in-app ringing + taskbar attention ----

    private fun bringToFront() {
        // Window state is changed on the Swing event thread. The first showing Frame is treated as
        // the app window.
        SwingUtilities.invokeLater {
            try {
                val w = Window.getWindows().firstOrNull { it.isShowing && it is Frame }
                if (w != null) {
                    // Clears only the iconified bit and keeps the others: an extendedState of 7
                    // (ICONIFIED plus MAXIMIZED_BOTH) becomes 6, restoring the window maximized.
                    if (w is Frame && w.extendedState and Frame.ICONIFIED != 0) {
                        w.extendedState = w.extendedState and Frame.ICONIFIED.inv()
                    }
                    w.toFront()
                    if (Taskbar.isTaskbarSupported()) {
                        val tb = Taskbar.getTaskbar()
                        // Per-window attention is preferred; otherwise a non-critical app-wide
                        // attention request is made.
                        when {
                            tb.isSupported(Taskbar.Feature.USER_ATTENTION_WINDOW) ->
                                tb.requestWindowUserAttention(w)
                            tb.isSupported(Taskbar.Feature.USER_ATTENTION) ->
                                tb.requestUserAttention(true, false)
                        }
                    }
                }
            } catch (e: Throwable) {
                // Raising the window is best effort.
            }
        }
    }

    /** Plays generated tones until stopped: a two-tone ring, or a ringback when [ringback] is set. */
    private class RingtonePlayer(private val ringback: Boolean = false) : Thread(if (ringback) "call-ringback" else "call-ring") {
        /**
         * Set by the stopRinging caller and read by the tone thread, so it must be visible across
         * threads.
         */
        @Volatile
        private var running: Boolean = true

        init {
            // A daemon thread does not keep the JVM alive if a tone is still playing at exit.
            isDaemon = true
        }

        fun stopRinging() {
            running = false
            // The interrupt cuts a sleep in wait short, and the loops then see that running is
            // false.
            interrupt()
        }

        override fun run() {
            val sampleRate = 22050.0f
            val format = AudioFormat(sampleRate, 16, 1, true, false)
            val line: SourceDataLine = try {
                (AudioSystem.getLine(DataLine.Info(SourceDataLine::class.java, format)) as SourceDataLine).also {
                    // An 8,192-byte buffer holds about 186 ms of audio: 4,096 two-byte frames at
                    // 22,050 per second.
                    it.open(format, 8_192)
                    it.start()
                }
            } catch (e: Throwable) {
                // Without an output line the thread ends silently, but the player stays referenced
                // until removeCall clears it.
                return // no audio output available
            }

            fun playTone(freq: Double, millis: Int, volume: Double = 0.22, secondFreq: Double = 0.0) {
                // A 180 ms tone gives 3,969 frames, which is a 7,938-byte buffer.
                val frames = (sampleRate * millis / 1000).toInt()
                val out = ByteArray(frames * 2)
                for (i in 0 until frames) {
                    // Linear fade-in over 12 ms and fade-out over the last 30 ms avoid clicks.
                    // These span about 265 and 662 samples, and env is capped at 1 between them.
                    val attack = i / (sampleRate * 0.012)
                    val release = (frames - i) / (sampleRate * 0.03)
                    val env = minOf(1.0, minOf(attack, release))
                    // The two sines are averaged so the sum stays within -1 to 1 before scaling.
                    val s = if (secondFreq > 0) {
                        (sin(2 * Math.PI * freq * i / sampleRate) + sin(2 * Math.PI * secondFreq * i / sampleRate)) / 2
                    } else {
                        sin(2 * Math.PI * freq * i / sampleRate)
                    }
                    // At volume 0.22 the peak is about 7,208 of 32,767.
                    val sample = (s * volume * env * Short.MAX_VALUE).toInt()
                    // Low byte first, matching the little-endian format.
                    out[i * 2] = sample.toByte()
                    out[i * 2 + 1] = (sample shr 8).toByte()
                }
                var offset = 0
                // Writes chunks of up to 2,048 bytes and checks running between them, so a stop
                // cuts the tone off partway through.
                while (running && offset < out.size) {
                    val written = line.write(out, offset, minOf(2_048, out.size - offset))
                    offset += written
                }
            }

            fun wait(millis: Int) {
                val deadline = System.currentTimeMillis() + millis
                // Sleeps in 40 ms steps until the deadline or a stop. Interrupts are swallowed,
                // and the loop then checks running again.
                while (running && System.currentTimeMillis() < deadline) {
                    try {
                        sleep(40)
                    } catch (e: Throwable) {
                    }
                }
            }

            try {
                while (running) {
                    // Both cadences repeat every 3 s. Ringback plays 400 ms of 400+450 Hz, a 200
                    // ms gap, another burst, then 2 s of silence. The ring plays two pairs of 180
                    // ms and 280 ms tones split by 250 ms, then 1,750 ms of silence.
                    if (ringback) {
                        playTone(400.0, 400, volume = 0.12, secondFreq = 450.0)
                        wait(200)
                        playTone(400.0, 400, volume = 0.12, secondFreq = 450.0)
                        wait(2000)
                    } else {
                        playTone(784.0, 180) // G5, then B5
                        wait(40)
                        playTone(988.0, 280)
                        wait(250)
                        playTone(784.0, 180)
                        wait(40)
                        playTone(988.0, 280)
                        wait(1_750)
                    }
                }
            } finally {
                try {
                    // Flush drops queued samples so the sound stops at once. Errors are ignored
                    // because the thread is ending.
                    line.stop()
                    line.flush()
                    line.close()
                } catch (e: Throwable) {
                }
            }
        }
    }
}

package app.chat.ui

import app.media.AudioClip
import app.media.VoiceRecorder2
import j.a
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Pointer handler for a hold-to-record gesture. Dragging left past threshold cancels, a short
 * release only dims, and a longer release hands the clip to onClip.
 */
@OptIn(ExperimentalTime::class)
private class SwipeDismissBlock(
    private val voice: VoiceRecorder2,
    private val scope: CoroutineScope,
    private val onDone: () -> Unit,
    private val haptic: aH.a,
    private val threshold: Float,
    private val syncState: X.az,
    private val readState: X.az,
    private val scrollFraction: X.aA<Float>,
    private val expanded: X.aA<Boolean>,
    private val dimmed: X.aA<Boolean>,
    private val onClip: (AudioClip) -> Unit,
) : aM.D {
    override suspend fun a(pointerInput: aM.J_2) {
        pointerInput.a {
            val down = this.a(false)
            // If not recording yet, start through ObserverStartAction and end this gesture without
            // tracking drags.
            if (!voice.isRecording()) {
                scope.launch(block = app.chat.ui.ObserverStartAction(voice))
                return@a
            }
            // Only a paused recorder goes on to drag tracking; any other recording state ends here
            // through onDone.
            if (!voice.isPaused()) {
                onDone()
                return@a
            }
            haptic.a(aH.b.a.f())
            app.chat.ui.setLastSync(syncState, Clock.System.now().toEpochMilliseconds())
            app.chat.ui.setLastRead(readState, 0L)
            app.chat.ui.setAlpha(scrollFraction, 0.0f)
            app.chat.ui.setExpanded(expanded, true)
            var phase = 0 // set to 1 once dragged left past the threshold
            while (true) {
                val items = this.a().a()
                val match = items.firstOrNull { it.a() == down.a() }
                if (match != null && match.d()) {
                    val pos = match.c()
                    val downPos = match.let { down.c() }
                    // x coordinates are the high 32 bits of the packed offsets
                    val dx = java.lang.Float.intBitsToFloat((pos shr 32).toInt()) -
                            java.lang.Float.intBitsToFloat((downPos shr 32).toInt())
                    // The offset is kept between -1.2 × threshold and 0, so rightward drags show
                    // nothing. For example, a threshold of 100 caps it at -120.
                    app.chat.ui.setAlpha(scrollFraction, dx.coerceIn(-threshold * 1.2f, 0f))
                    match.p()
                    // This reads back the clamped value, so a drag reaching exactly -threshold
                    // counts as a cancel.
                    if (app.chat.ui.getProgress(scrollFraction) <= -threshold) {
                        phase = 1
                        break
                    }
                } else {
                    // The tracked pointer is gone or no longer pressed, so phase stays 0 and hold
                    // time decides.
                    break
                }
            }
            // The offset is reset on every exit from the loop, before the outcome is chosen.
            app.chat.ui.setAlpha(scrollFraction, 0.0f)
            val held = Clock.System.now().toEpochMilliseconds() - app.chat.ui.getLastRead(syncState)
            when {
                phase == 1 -> {
                    // Dragged past the threshold: cancel the recording.
                    app.chat.ui.setExpanded(expanded, false)
                    voice.cancel()
                    haptic.a(aH.b.a.f())
                }
                // 400 is in milliseconds, since held is a difference of epoch milliseconds.
                held < 400 -> {
                    // Released too soon: only raise the flag.
                    app.chat.ui.setDimmed(dimmed, true)
                }
                else -> {
                    // Released after holding: finish and hand the clip over.
                    app.chat.ui.setExpanded(expanded, false)
                    scope.launch(block = app.chat.ui.ResultDispatchAction(voice, onClip, onDone))
                }
            }
        }
    }

}

/*
 * Handles one press on a pointer-input surface tied to a VoiceRecorder. The recorder's state
 * decides whether the press launches ObserverStartAction, calls onDone, or tracks a leftward drag
 * of the same pointer. A tracked gesture ends by cancelling the recording, setting dimmed, or
 * launching ResultDispatchAction, based on drag distance and hold time.
 */
package app.chat.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.media.AudioClip
import app.media.VoiceRecorder
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalTime::class)
internal class SwipeDismissBlock(
    private val voice: VoiceRecorder,
    private val scope: CoroutineScope,
    private val onDone: () -> Unit,
    private val haptic: HapticFeedback,
    private val threshold: Float,
    private val syncState: MutableLongState,
    private val readState: MutableLongState,
    private val scrollFraction: MutableState<Float>,
    private val expanded: MutableState<Boolean>,
    private val dimmed: MutableState<Boolean>,
    private val onClip: (AudioClip) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // requireUnconsumed = false lets a press already consumed by another handler still
            // start this gesture.
            val down = awaitFirstDown(requireUnconsumed = false)
            // Not recording: the start is launched on scope, not awaited, and this press ends
            // here.
            if (!voice.isRecording) {
                scope.launch(block = app.chat.ui.ObserverStartAction(voice))
                return@awaitPointerEventScope
            }
            // Recording but not paused calls onDone; only a paused recorder reaches the drag
            // tracking below.
            if (!voice.isPaused) {
                onDone()
                return@awaitPointerEventScope
            }
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            app.chat.ui.setLastSync(syncState, Clock.System.now().toEpochMilliseconds())
            app.chat.ui.setLastRead(readState, 0L)
            app.chat.ui.setAlpha(scrollFraction, 0.0f)
            app.chat.ui.setExpanded(expanded, true)
            var phase = 0 // set to 1 once dragged left past the threshold
            while (true) {
                val items = awaitPointerEvent().changes
                val match = items.firstOrNull { it.id == down.id }
                if (match != null && match.pressed) {
                    val dx = match.position.x - down.position.x
                    // Offset is clamped to [-1.2 × threshold, 0]: with threshold 100, dx -150
                    // stores -120 and dx 30 stores 0, so rightward drags never count.
                    app.chat.ui.setAlpha(scrollFraction, dx.coerceIn(-threshold * 1.2f, 0f))
                    match.consume()
                    // With threshold 100, a drag of dx -100 or further marks the cancel and stops
                    // tracking at once.
                    if (app.chat.ui.getProgress(scrollFraction) <= -threshold) {
                        phase = 1
                        break
                    }
                } else {
                    break
                }
            }
            app.chat.ui.setAlpha(scrollFraction, 0.0f)
            // held is the press duration in milliseconds, taken against the time stamped into
            // syncState when the press began.
            val held = Clock.System.now().toEpochMilliseconds() - app.chat.ui.getLastRead(syncState)
            when {
                // Crossing the threshold takes priority, so a quick swipe still cancels even when
                // held is under 400.
                phase == 1 -> {
                    // Dragged past the threshold: cancel the recording.
                    app.chat.ui.setExpanded(expanded, false)
                    voice.cancel()
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                }
                held < 400 -> {
                    // Released too soon: only raise the flag.
                    app.chat.ui.setDimmed(dimmed, true)
                }
                else -> {
                    // Released after holding: finish and hand the clip over.
                    app.chat.ui.setExpanded(expanded, false)
                    // Launched on scope, so the handler returns without waiting for
                    // ResultDispatchAction to finish.
                    scope.launch(block = app.chat.ui.ResultDispatchAction(voice, onClip, onDone))
                }
            }
        }
    }

}

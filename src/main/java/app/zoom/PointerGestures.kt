/*
 * Installs a pointer-input handler that, gesture by gesture, either lets pointers zoom and pan a
 * ZoomState or leaves them alone while an annotation tool is active. The handler is keyed on
 * zoomState, so passing a different ZoomState restarts it. When a tool is active, a touch gesture
 * is waited out without being consumed. A non-touch gesture goes on only once two pointers are
 * down, unless a scroll is already marked. Otherwise, each Initial-pass event's zoom, pan and
 * centroid are passed to zoomAt and scrollBy, and every change is consumed.
 */
package app.zoom

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import app.annotation.model.AnnotationTool

fun Modifier.collectPointers(
    zoomState: ZoomState,
    toolProvider: () -> AnnotationTool,
): Modifier = pointerInput(zoomState) {
    run {
        awaitEachGesture gesture@{
            // With requireUnconsumed false, a down that another handler already consumed still
            // starts a gesture. The Initial pass sees events before child handlers do.
            val down = awaitFirstDown(false, PointerEventPass.Initial)
            // initialTouches is true when the pointer is a finger or of unknown type, and only
            // then does scrolling start.
            val initialTouches = down.type == PointerType.Touch || down.type == PointerType.Unknown
            if (initialTouches) {
                zoomState.beginScroll()
            }
            // The tool is read once per gesture, so changing it mid-gesture only takes effect on
            // the next gesture.
            val annotating = toolProvider() != AnnotationTool.NONE
            if (initialTouches && annotating) {
                // awaitAllReleased listens on the Final pass and consumes nothing, so the drawing
                // layer receives the whole touch gesture.
                awaitAllReleased()
                return@gesture
            }
            if (!initialTouches && annotating && !zoomState.isScrolling) {
                // On true, the loop below starts with the next event, so the event that brought
                // the second pointer down is not used for zoom or pan.
                val hasMultiTouch = awaitMultiTouch()
                if (!hasMultiTouch) {
                    return@gesture
                }
            }

            do {
                val evt = awaitPointerEvent(PointerEventPass.Initial)
                // The loop ends once no pointer is pressed.
                if (evt.changes.none { it.pressed }) break

                val zoom = evt.calculateZoom()
                val pan = evt.calculatePan()
                // The centroid of current positions is the fixed point handed to zoomAt.
                val focus = evt.calculateCentroid(true)

                // With a single pointer the zoom factor is 1f, so dragging one pointer only pans.
                if (zoom != 1f) {
                    zoomState.zoomAt(focus, zoom)
                }
                if (pan != Offset.Zero) {
                    zoomState.scrollBy(pan.x, pan.y)
                }
                // Consuming every change keeps handlers that run after this pass from also acting
                // on the pinch or pan.
                evt.changes.forEach { it.consume() }
            } while (true)
        }
    }
}

// Returns true as soon as two or more pointers are pressed, false once none are.
private suspend fun AwaitPointerEventScope.awaitMultiTouch(): Boolean {
    do {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val activeCount = event.changes.count { it.pressed }
        if (activeCount >= 2) return true
        if (activeCount == 0) return false
    } while (true)
}

private suspend fun AwaitPointerEventScope.awaitAllReleased() {
    do {
        val evt = awaitPointerEvent(PointerEventPass.Final)
        // Stops once every pointer has just gone up or is no longer pressed.
        if (evt.changes.all { it.changedToUp() || !it.pressed }) break
    } while (true)
}

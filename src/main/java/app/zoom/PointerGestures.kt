package app.zoom

import aM.C
import aM.I
import aM.K_2
import aM.Q_2
import aM.m_2
import aM.n
import app.annotation.model.AnnotationTool
import ar.u
import az.e_2
import k.G
import k.ak
import k.aq

fun u.collectPointers(
    zoomState: ZoomState,
    toolProvider: () -> AnnotationTool,
): u = Q_2.a(this, zoomState, object : C {
    override suspend fun a(i: I) {
        G.a(i) gesture@{
            val down = ak.a(this, false, n.a)
            // initialTouches is true when down.h() matches either K_2.a.d() or K_2.a.e(), and only
            // then does scrolling start.
            val initialTouches = K_2.a(down.h(), K_2.a.d()) || K_2.a(down.h(), K_2.a.e())
            if (initialTouches) {
                zoomState.beginScroll()
            }
            val annotating = toolProvider() != AnnotationTool.NONE
            // While a tool other than NONE is active, such a gesture only waits for release and
            // never zooms or pans.
            if (initialTouches && annotating) {
                awaitAllReleased(this)
                return@gesture
            }
            // With a tool active and no scroll under way, zoom and pan wait for a second pointer.
            // If all pointers lift first, the gesture ends.
            if (!initialTouches && annotating && !zoomState.isScrolling) {
                val hasMultiTouch = awaitMultiTouch(this)
                if (!hasMultiTouch) {
                    return@gesture
                }
            }

            do {
                val evt = this.a(n.a)
                // The loop ends once no change in the event reports d().
                if (evt.a().none { it.d() }) break

                val zoom = aq.b(evt)
                val pan = aq.c(evt)
                val focus = aq.b(evt, true)

                if (zoom != 1f) {
                    zoomState.zoomAt(focus, zoom)
                }
                if (!e_2.c(pan, e_2.a.a())) {
                    // The offset is packed: x in the upper 32 bits, y in the lower 32 bits.
                    zoomState.scrollBy(
                        Float.fromBits((pan shr 32).toInt()),
                        Float.fromBits((pan and 0xffffffffL).toInt()),
                    )
                }
                evt.a().forEach { it.n() }
            } while (true)
        }
    }
})

// Returns true as soon as two or more pointers are pressed, false once none are.
private suspend fun awaitMultiTouch(first: aM.a): Boolean {
    do {
        val event = first.a(n.a)
        val activeCount = event.a().count { it.d() }
        if (activeCount >= 2) return true
        if (activeCount == 0) return false
    } while (true)
}

private suspend fun awaitAllReleased(event: aM.a) {
    do {
        val evt = event.a(n.c)
        // Stops once every change either passes m_2.c or no longer reports d().
        if (evt.a().all { m_2.c(it) || !it.d() }) break
    } while (true)
}

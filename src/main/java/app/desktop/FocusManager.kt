package app.desktop

import X.a
import X.d
import aK.b
import aK.c
import aK.d
import aK.d_2
import aK.e
import aK.f
import aK.g
import aQ.A
import am.x_2
import ax.e_2
import e.K_2
import e.a
import j.a
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min

object FocusManager {

    private val targets = mutableListOf<ScrollbarController>()
    val stateFlow: x_2<ScrollbarHolder> = d()
    private var viewportProvider: e_2? = null
    private val stateHolder = a<A?>(null)
    private val filters = mutableListOf<KeyFilter>()

    fun setViewportProvider(provider: e_2?) {
        viewportProvider = provider
    }

    var state: A?
        get() = stateHolder.d()
        set(value) { stateHolder.a(value) }

    fun addTarget(holder: ScrollbarController) {
        targets.add(holder)
    }

    fun removeTarget(holder: ScrollbarController) {
        targets.remove(holder)
    }

    fun addFilter(filter: KeyFilter) {
        filters.add(filter)
    }

    fun removeFilter(filter: KeyFilter) {
        filters.remove(filter)
    }

    /**
     * Candidates need a scope, a bounding box over 1 px in both axes, and must be scrollable.
     */
    private fun findTarget(direction: Int): ScrollbarController? {
        val candidates = targets.filter { it.scope != null &&
                (it.direction.c() - it.direction.a()) > 1f &&
                (it.direction.d() - it.direction.b()) > 1f &&
                it.isScrollable }
        val provider = viewportProvider
        val mouseChain = if (provider == null) emptyList() else {
            // Targets under the pointer, smallest area first, so the innermost one that can still
            // move wins.
            candidates.filter { it.direction.b(provider.a()) }.sortedBy {
                (it.direction.c() - it.direction.a()) * (it.direction.d() - it.direction.b())
            }
        }
        val mouseTarget = mouseChain.firstOrNull { it.canScrollBy(direction) }
        if (mouseTarget != null) return mouseTarget
        // Without a pointer match, the largest target that can still move is used.
        return candidates.sortedByDescending { (it.direction.c() - it.direction.a()) * (it.direction.d() - it.direction.b()) }
            .firstOrNull { it.canScrollBy(direction) }
    }

    private var pendingScroll: PendingScroll? = null

    fun onKeyEvent(event: c): Boolean {
        if (!DesktopPlatform.compactPlatform) return false
        if (event.f() || event.e() || event.g()) return false
        val filter = filters.lastOrNull()
        // The most recently added filter alone decides, and a null lambda leaves the event
        // unhandled.
        if (filter != null) return filter.filter?.invoke(event) ?: false
        val dir = when (event.b()) {
            b.b(), b.U(), b.N() -> 1
            b.a(), b.T(), b.M() -> -1
            else -> return false
        }
        val isJump = event.b() == b.b() || event.b() == b.a()
        if (event.d() != d_2.b()) {
            if (event.d() == d_2.c()) {
                // A new press of the key that started a still-running,
                // not yet released scroll keeps that scroll going.
                val pending = pendingScroll
                if (isJump && pending != null &&
                    pending.startTime == event.b()) {
                    if (!pending.isCancelled && pending.job.isActive) return true
                }
                val target = findTarget(dir) ?: return false
                val scope = target.scope ?: return false
                if (event.b() == b.U() || event.b() == b.T()) {
                    scope.launch {
                        val targetValue = target.directed(dir) * target.maxOffset * 0.88f
                        target.scrollState.a(
                            targetValue,
                            a(190, easing = K_2.a())
                        )
                    }
                } else if (event.b() == b.N() || event.b() == b.M()) {
                    scope.launch { target.notifyDrag(dir > 0) }
                } else startScroll(target, scope, event.b(), dir)
                return true
            }
        } else if (isJump) {
            // Cancel only fires for the same key that started the scroll.
            val pending = pendingScroll
            if (pending != null && pending.startTime == event.b()) {
                pending.isCancelled = true
                return true
            }
        }
        return false
    }

    private fun startScroll(target: ScrollbarController, scope: CoroutineScope, startTime: b, dir: Int) {
        // Only one key scroll runs at a time, so a new one cancels the old job.
        pendingScroll?.job?.cancel()
        lateinit var pendingRef: PendingScroll
        val ref = scope.launch {
            val scrollSpeed = target.scrollSpeed
            val pagePx = 56f * scrollSpeed
            // With scrollSpeed 1, one page is 56 px, the start speed is about 467 px/s and the cap
            // is 1500 px/s.
            val minV = pagePx / 0.12f
            val maxV = 1500f * scrollSpeed
            var v = minV
            var lastMicros = a { it }
            var advanced = 0f
            while (isActive) {
                val nowMicros = a { it }
                // The divisor treats the clock difference as nanoseconds. The clamp to 0..0.05 s
                // keeps a stalled frame from causing a jump.
                val dt = ((nowMicros - lastMicros) / 1_000_000_000f).coerceIn(0f, 0.05f)
                lastMicros = nowMicros
                // The identity check also ends this loop once a newer scroll has replaced it.
                val stillHeld = pendingScroll === pendingRef &&
                        !pendingRef.isCancelled
                // Once released, the scroll stops as soon as at least one
                // page has been covered.
                if (!stillHeld && advanced >= pagePx) break
                // Linear velocity ramp.
                if (stillHeld && advanced >= pagePx) {
                    // At 2600 px/s² the speed goes from about 467 to 1500 px/s in roughly 0.4 s.
                    v = min(maxV, v + 2600f * scrollSpeed * dt)
                }
                // After release, the step is capped so the total stops at exactly one page. At 50
                // of 56 px, at most 6 px is added.
                val step = if (stillHeld) v * dt else min(v * dt, pagePx - advanced)
                val consumed = target.scrollState.a(target.directed(dir) * step)
                advanced += step
                // This stops the loop at an edge instead of spinning with nothing consumed.
                if (abs(consumed) < 0.01f && !target.canScrollBy(dir)) break
            }
        }
        pendingRef = PendingScroll(startTime, ref)
        pendingScroll = pendingRef
        ref.invokeOnCompletion { onScrollCancelled(pendingRef, it) }
    }

    private fun onScrollCancelled(ref: PendingScroll, cause: Throwable?) {
        // The identity check keeps an older job that finishes late from clearing a newer scroll.
        if (pendingScroll === ref) pendingScroll = null
    }

    class KeyFilter(val filter: ((c) -> Boolean)?)

    private class PendingScroll(val startTime: b, val job: Job) {
        var isCancelled: Boolean = false
    }
}

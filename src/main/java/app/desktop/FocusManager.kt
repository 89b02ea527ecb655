/*
 * Routes scroll keys to one registered ScrollbarController and scrolls it. onKeyEvent drops keys
 * with Ctrl, Alt or Meta held, then lets the newest KeyFilter decide if one exists. Otherwise it
 * picks a controller with findTarget. Page keys animate a single jump, Home and End call
 * notifyDrag, and arrow keys start a frame loop in startScroll that keeps going while the key is
 * held. The only shared scroll state is pendingScroll: KeyUp marks it cancelled, and the job's
 * completion handler clears it.
 */
package app.desktop

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min

object FocusManager {

    /**
     * Filled and emptied by addTarget and removeTarget; findTarget only reads it, so it holds
     * every candidate controller.
     */
    private val targets = mutableListOf<ScrollbarController>()
    internal val stateFlow: SnapshotStateList<ScrollbarHolder> = mutableStateListOf()
    /**
     * Controllers whose direction rect contains this point are tried before any other controller.
     */
    private var viewportProvider: Offset? = null
    /**
     * Snapshot state, so Compose code that reads state is updated when it is reassigned.
     */
    private val stateHolder = mutableStateOf<LayoutCoordinates?>(null)
    private val filters = mutableListOf<KeyFilter>()

    fun setViewportProvider(provider: Offset?) {
        viewportProvider = provider
    }

    var state: LayoutCoordinates?
        get() = stateHolder.value
        set(value) { stateHolder.value = value }

    internal fun addTarget(holder: ScrollbarController) {
        targets.add(holder)
    }

    internal fun removeTarget(holder: ScrollbarController) {
        targets.remove(holder)
    }

    fun addFilter(filter: KeyFilter) {
        filters.add(filter)
    }

    fun removeFilter(filter: KeyFilter) {
        filters.remove(filter)
    }

    /**
     * Tries only controllers that have a scope, are scrollable and measure more than 1 px on both
     * sides. For example, with a 100x100 rect nested in a 400x400 rect and both containing the
     * point, the inner one is tried first; if it cannot scroll in that direction, the outer one is
     * used. Without a point, the largest area wins.
     */
    private fun findTarget(direction: Int): ScrollbarController? {
        val candidates = targets.filter { it.scope != null &&
                (it.direction.right - it.direction.left) > 1f &&
                (it.direction.bottom - it.direction.top) > 1f &&
                it.isScrollable }
        val provider = viewportProvider
        val mouseChain = if (provider == null) emptyList() else {
            candidates.filter { it.direction.contains(provider) }.sortedBy {
                (it.direction.right - it.direction.left) * (it.direction.bottom - it.direction.top)
            }
        }
        val mouseTarget = mouseChain.firstOrNull { it.canScrollBy(direction) }
        if (mouseTarget != null) return mouseTarget
        return candidates.sortedByDescending { (it.direction.right - it.direction.left) * (it.direction.bottom - it.direction.top) }
            .firstOrNull { it.canScrollBy(direction) }
    }

    private var pendingScroll: PendingScroll? = null

    fun onKeyEvent(event: KeyEvent): Boolean {
        if (!compactPlatform) return false
        if (event.isCtrlPressed || event.isAltPressed || event.isMetaPressed) return false
        val filter = filters.lastOrNull()
        // The last filter added decides alone; a filter with a null lambda swallows nothing and
        // returns false.
        if (filter != null) return filter.filter?.invoke(event) ?: false
        val dir = when (event.key) {
            Key.DirectionDown, Key.PageDown, Key.MoveEnd -> 1
            Key.DirectionUp, Key.PageUp, Key.MoveHome -> -1
            else -> return false
        }
        // Only the arrow keys hold-scroll; the other keys perform a single action on KeyDown.
        val isJump = event.key == Key.DirectionDown || event.key == Key.DirectionUp
        if (event.type != KeyEventType.KeyUp) {
            if (event.type == KeyEventType.KeyDown) {
                // A new press of the key that started a still-running,
                // not yet released scroll keeps that scroll going.
                val pending = pendingScroll
                if (isJump && pending != null &&
                    pending.startTime == event.key) {
                    // Key repeats while the scroll is held return true without restarting it.
                    // After release or completion, a fresh scroll starts.
                    if (!pending.isCancelled && pending.job.isActive) return true
                }
                val target = findTarget(dir) ?: return false
                val scope = target.scope ?: return false
                if (event.key == Key.PageDown || event.key == Key.PageUp) {
                    scope.launch {
                        // Each press moves 88% of maxOffset in the chosen direction over 190 ms.
                        val targetValue = target.directed(dir) * target.maxOffset * 0.88f
                        target.scrollState.animateScrollBy(
                            targetValue,
                            tween(190, easing = FastOutSlowInEasing)
                        )
                    }
                } else if (event.key == Key.MoveEnd || event.key == Key.MoveHome) {
                    scope.launch { target.notifyDrag(dir > 0) }
                } else startScroll(target, scope, event.key, dir)
                return true
            }
        } else if (isJump) {
            // Cancel only fires for the same key that started the scroll.
            val pending = pendingScroll
            if (pending != null && pending.startTime == event.key) {
                pending.isCancelled = true
                return true
            }
        }
        return false
    }

    private fun startScroll(target: ScrollbarController, scope: CoroutineScope, startTime: Key, dir: Int) {
        // The old job's completion handler clears pendingScroll only if it still refers to that
        // job, so the new reference set below survives.
        pendingScroll?.job?.cancel()
        lateinit var pendingRef: PendingScroll
        val ref = scope.launch {
            val scrollSpeed = target.scrollSpeed
            // With scrollSpeed 1, a page is 56 px, the start velocity is about 466.7 px/s, the top
            // speed is 1500 px/s and acceleration is 2600 px/s².
            val pagePx = 56f * scrollSpeed
            val minV = pagePx / 0.12f
            val maxV = 1500f * scrollSpeed
            var v = minV
            // The first frame wait comes before pendingRef is read, and pendingRef is assigned
            // right after launch returns.
            var lastMicros = withFrameNanos { it }
            var advanced = 0f
            while (isActive) {
                val nowMicros = withFrameNanos { it }
                // Converts the frame gap to seconds, capped at 0.05 s so a stalled frame cannot
                // cause a large jump.
                val dt = ((nowMicros - lastMicros) / 1_000_000_000f).coerceIn(0f, 0.05f)
                lastMicros = nowMicros
                // False once a newer scroll replaced this one or the key was released.
                val stillHeld = pendingScroll === pendingRef &&
                        !pendingRef.isCancelled
                // Once released, the scroll stops as soon as at least one
                // page has been covered.
                if (!stillHeld && advanced >= pagePx) break
                // Linear velocity ramp.
                if (stillHeld && advanced >= pagePx) {
                    v = min(maxV, v + 2600f * scrollSpeed * dt)
                }
                // After release, the step is trimmed so the total lands exactly on one page. At
                // 466.7 px/s and 16 ms, for example, a step is about 7.5 px.
                val step = if (stillHeld) v * dt else min(v * dt, pagePx - advanced)
                val consumed = target.scrollState.scrollBy(target.directed(dir) * step)
                advanced += step
                // Stops when almost nothing was consumed and the controller reports it cannot go
                // further.
                if (abs(consumed) < 0.01f && !target.canScrollBy(dir)) break
            }
        }
        pendingRef = PendingScroll(startTime, ref)
        pendingScroll = pendingRef
        // Runs on a normal end, a break or a cancel, so a finished scroll never blocks the next
        // press.
        ref.invokeOnCompletion { onScrollCancelled(pendingRef, it) }
    }

    private fun onScrollCancelled(ref: PendingScroll, cause: Throwable?) {
        if (pendingScroll === ref) pendingScroll = null
    }

    class KeyFilter(val filter: ((KeyEvent) -> Boolean)?)

    /**
     * startTime holds the key that began the scroll; only that key's repeats and KeyUp affect it.
     */
    private class PendingScroll(val startTime: Key, val job: Job) {
        var isCancelled: Boolean = false
    }
}

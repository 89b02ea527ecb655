package app.screen

import kotlin.ranges.coerceAtLeast

/**
 * Reference counter for tracking multiple screen usages.
 */
class RefCounter {
    private var count = 0

    fun increment() {
        count++
    }

    /**
     * Clamped at zero, so extra calls also return true.
     */
    fun decrement(): Boolean {
        count = (count - 1).coerceAtLeast(0)
        return count == 0
    }
}

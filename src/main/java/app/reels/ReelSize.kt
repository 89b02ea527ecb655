/*
 * Float width and height; @JvmField exposes the shared mutable counter as a static field to Java.
 */
package app.reels

data class ReelSize(val width: Float, val height: Float) {
    companion object {
        @JvmField
        var instanceCount = 0
    }
}

/*
 * A one-argument function that ignores its argument and always returns null.
 */
package app.videoviewer.components

object NullFunction : Function1<Any?, Nothing?> {
    fun toNull(it: Any?): Nothing? = null

    override operator fun invoke(p1: Any?): Nothing? {
        return toNull(p1)
    }
}

/*
 * Function object that ignores its argument and always returns null.
 */
package app.videoviewer

object DiscardFunction : (Any?) -> Nothing? {
    private fun discard(p0: Any?): Nothing? {
        return null
    }

    override fun invoke(p1: Any?): Nothing? {
        return discard(p1)
    }
}

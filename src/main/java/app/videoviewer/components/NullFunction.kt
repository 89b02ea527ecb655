/*
 * Function object that ignores its argument and always returns null.
 */
package app.videoviewer.components

object NullFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = nullResult(p1)

    private fun nullResult(p1: Any?) = null
}
